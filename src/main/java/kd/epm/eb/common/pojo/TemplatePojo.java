/*
 * Serializable type that declares only its serialVersionUID, with no fields or methods.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 模板表封装.
 */
public class TemplatePojo implements Serializable {

    private static final long serialVersionUID = 1L;
}
