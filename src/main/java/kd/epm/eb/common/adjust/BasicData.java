/*
 * A serializable base type with no state of its own; CustomDim extends it.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;

/**
 * @Description 调整单明细上的基础资料（维度成员）
 */
public class BasicData implements Serializable {
    private static final long serialVersionUID = 1L;
}
