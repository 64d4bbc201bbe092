/*
 * Turns a throwable into its printed stack trace. It also parses a member-not-found message from
 * the multidimensional database into a dimension name and a member number, using the model cache
 * to swap the dimension number for its name when it can.
 */
package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.olap.dataSources.OlapServerRuntimeException;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 通用服务工具.
 */
public class CommonServiceHelper {

    /**
     * 异常堆栈转为字符串
     */
    public static String getStackTraceStr(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static final Pattern SHREK_MEMBER_ERROR = Pattern.compile("Member '(.*?)' does not exist in dimension '(.*?)'");

    /**
     * 多维库"成员不存在"错误解析为 {维度名称, 成员编码}, 其他错误返回 null
     */
    public static Object[] getShrekException(OlapServerRuntimeException ex, Model model) {
        if (ex == null || ex.getMessage() == null) {
            return null;
        }
        // find searches anywhere in the message. For "Member 'M01' does not exist in dimension
        // 'Entity'", group 1 is M01 and group 2 is Entity.
        Matcher matcher = SHREK_MEMBER_ERROR.matcher(ex.getMessage());
        if (!matcher.find()) {
            return null;
        }
        String dimName = matcher.group(2);
        if (model != null && model.getId() != null) {
            try {
                // Any RuntimeException from the cache lookup is swallowed. Both that case and a
                // null dimension keep the text from the message in the result.
                Dimension dimension = ModelCacheContext.getOrCreate(model.getId()).getDimension(dimName);
                if (dimension != null) {
                    dimName = dimension.getName();
                }
            } catch (RuntimeException ignore) {
                // 取不到体系缓存时用维度编码
            }
        }
        return new Object[]{dimName, matcher.group(1)};
    }
}
