/*
 * Serializable type that declares only its serialVersionUID, with no fields or methods.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 维度成员封装.
 */
public class MemberPojo implements Serializable {

    private static final long serialVersionUID = 1L;
}
