/*
 * A BasicData subtype that adds no fields and keeps its own serial version.
 */
package kd.epm.eb.common.adjust;

/**
 * @Description 调整单明细上的自定义维度成员
 */
public class CustomDim extends BasicData {
    private static final long serialVersionUID = 1L;
}
