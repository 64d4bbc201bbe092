/*
 * Holds the id, number and name shared by cached model objects, all null until set; Dataset,
 * Dimension and Member extend it.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * 缓存对象基类：id、编码、名称
 */
public class BaseCache implements Serializable {

    private static final long serialVersionUID = 4196582331876370525L;

    private Long id = null;
    private String number = null;
    private String name = null;

    public BaseCache() {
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

    @Override
    public String toString() {
        // Prints the number, which is null on a fresh object.
        return getNumber();
    }
}
