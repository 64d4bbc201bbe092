package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 维度成员封装（维度编码、成员 id / 编码 / 名称）.
 */
public class MemberPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;

    private Long id;

    private String number;

    private String name;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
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
