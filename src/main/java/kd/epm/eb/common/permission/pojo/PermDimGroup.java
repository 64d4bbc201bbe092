/*
 * Serializable type that declares only its serialVersionUID, with no fields or methods.
 */
package kd.epm.eb.common.permission.pojo;

import java.io.Serializable;

/**
 * 权限维度组合：一组共同做成员权限校验的维度编码.
 */
public class PermDimGroup implements Serializable {

    private static final long serialVersionUID = 1L;
}
