package kd.epm.eb.common.shrek.domain;

/**
 * 体系的 shrek 维护配置
 */
public class ShrekConfig {
}
