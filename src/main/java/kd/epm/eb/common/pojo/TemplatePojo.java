package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 模板表封装（模板 id / 编码 / 名称）.
 */
public class TemplatePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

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
