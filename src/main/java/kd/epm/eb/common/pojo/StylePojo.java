package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 动态分录的样式（背景色、前景色）.
 */
public class StylePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String backgroundColor;

    private String foreColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
