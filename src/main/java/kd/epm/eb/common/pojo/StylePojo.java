package kd.epm.eb.common.pojo;

/**
 * 动态分录的样式.
 */
public class StylePojo {
}
