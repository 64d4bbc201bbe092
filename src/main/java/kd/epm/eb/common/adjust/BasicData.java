package kd.epm.eb.common.adjust;

import java.io.Serializable;

/**
 * @Description 调整单明细上的基础资料（维度成员）：id、编码、名称
 */
public class BasicData implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public BasicData() {
    }

    public BasicData(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
