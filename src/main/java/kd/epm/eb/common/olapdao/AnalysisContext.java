package kd.epm.eb.common.olapdao;

/**
 * 报表业务规则展示时的多维分析上下文
 */
public class AnalysisContext {
}
