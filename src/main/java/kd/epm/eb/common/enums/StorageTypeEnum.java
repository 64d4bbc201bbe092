package kd.epm.eb.common.enums;

/**
 * 多维库单元格存储类型
 */
public enum StorageTypeEnum {
    // 存储值
    STORAGE,
    // 动态计算值
    DYNAMIC
}
