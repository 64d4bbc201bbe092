/*
 * Fills "{}" placeholders in a template with arguments in order.
 */
package kd.epm.eb.common.utils.base;

/**
 * 字符串工具
 */
public class StrUtils {

	private StrUtils() {
	}

	/**
	 * 按顺序用参数替换模板中的"{}"，如 format("{}_{}", "row", "hori") 得 "row_hori"；
	 * 参数不足时余下的"{}"原样保留，多余的参数忽略
	 */
	public static String format(String template, Object... args) {
		if (template == null || args == null || args.length == 0) {
			return template;
		}
		StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
		int from = 0;
		int argIndex = 0;
		int pos;
		while (argIndex < args.length && (pos = template.indexOf("{}", from)) >= 0) {
			// Trace: format("a{}b{}", 1) appends "a1", stops for lack of arguments, then copies
			// "b{}" unchanged; a null argument is written as "null".
			sb.append(template, from, pos).append(args[argIndex++]);
			from = pos + 2;
		}
		sb.append(template, from, template.length());
		return sb.toString();
	}
}
