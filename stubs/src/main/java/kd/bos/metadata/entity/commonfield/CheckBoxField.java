// Stand-in for the platform's check-box field metadata: keeps its show style.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {

    private int showStyle;

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
