package kd.epm.eb.common.adjust;

/**
 * @Description 调整单明细上的自定义维度成员：所属维度编码 + 成员
 */
public class CustomDim extends BasicData {
    private static final long serialVersionUID = 1L;

    private String dimNumber;

    public CustomDim() {
    }

    public CustomDim(String dimNumber, Long id, String number, String name) {
        super(id, number, name);
        this.dimNumber = dimNumber;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }
}
