/*
 * Holds the varargs array as given. getObjects returns that same array, so changes to its elements
 * show through every holder.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 参数列表封装.
 */
public class ParamPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] objects;

    public ParamPojo(Object... objects) {
        this.objects = objects;
    }

    public Object[] getObjects() {
        return objects;
    }
}
