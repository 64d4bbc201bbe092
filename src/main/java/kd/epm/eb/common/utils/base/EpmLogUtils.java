/*
 * Writes diagnostic values to the platform log at info level, split into numbered parts of at most
 * 8000 characters. The object and supplier entry points wrap their inputs as suppliers and pass
 * them to logSupplierCollection. That method logs only when LogSignHelper's switch for the
 * resolved class is on, then runs each supplier through logSupplier: evaluate, optionally parse,
 * turn into a string, and hand to logLongString. On these paths, failures from suppliers, parsers
 * or toString are caught and logged at error level instead of reaching the caller.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.LogSignHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class EpmLogUtils {
    /**
     * The single logger used both for the info-level parts and for the error-level failure
     * reports.
     */
    public static final Log LOG = LogFactory.getLog(EpmLogUtils.class);
    protected static final String CLASS_NAME = EpmLogUtils.class.getName();
    protected static final String NULL_SIGN_STRING = "[NULL]";
    protected static final String EMPTY_SIGN_STRING = "[EMPTY]";
    protected static final String ERROR_SIGN_STRING = "[ERROR]";
    protected static final String EPM_LOG_UTILS_SIGN_STRING = "[EpmLogUtils]";

    public static Log getLog() {
        return LOG;
    }

    /**
     * The stack-trace string passed in becomes the bracketed sign on every logged part;
     * classNameString appears only in the error message if evaluation fails.
     */
    public static void logSupplier(String classNameString, String excludedStackTraceElementString, Supplier<Object> supplier, Function<Object, Object> parserFunction) {
        try {
            if (supplier == null) {
                return;
            }
            Object obj = supplier.get();
            if (parserFunction != null) {
                obj = parserFunction.apply(obj);
            }
            String string;
            if (obj == null) {
                // Null and empty results are replaced by markers so they still produce a log line,
                // since logLongString skips blank text. A whitespace-only string is not replaced
                // and therefore logs nothing.
                string = NULL_SIGN_STRING;
            } else {
                if (obj instanceof String) {
                    string = (String) obj;
                } else {
                    string = obj.toString();
                }
                if (StringUtils.EMPTY.equals(string)) {
                    string = EMPTY_SIGN_STRING;
                }
            }
            logLongString(excludedStackTraceElementString, string);
        } catch (Throwable throwable) {
            LOG.error(ERROR_SIGN_STRING + EPM_LOG_UTILS_SIGN_STRING + classNameString, throwable);
        }
    }

    public static void logLongStringArray(String signString, String... stringArray) {
        if (ArrayUtils.isEmpty(stringArray)) {
            return;
        }
        // Each element becomes its own run of parts under the same sign; null or blank elements
        // are skipped.
        logLongStringCollection(signString, Arrays.asList(stringArray));
    }

    public static void logLongStringCollection(String signString, Collection<String> stringCollection) {
        if (CollectionUtils.isEmpty(stringCollection)) {
            return;
        }
        for (String string : stringCollection) {
            logLongString(signString, string);
        }
    }

    /**
     * Splits the text into 8000-character pieces labelled part/total. A 20000-character string
     * gives 20000 / 8000 = 2 with remainder 4000, so three parts: [0, 8000), [8000, 16000) and
     * [16000, 20000), tagged (1/3), (2/3) and (3/3). A string of exactly 16000 characters gives
     * (1/2) and (2/2).
     */
    public static void logLongString(String signString, String string) {
        if (StringUtils.isBlank(string)) {
            return;
        }
        final int stringLengthInt = string.length();
        final int cutLengthInt = 8000;
        int totalPageInt = stringLengthInt / cutLengthInt;
        if (stringLengthInt % cutLengthInt != 0) {
            totalPageInt = totalPageInt + 1;
        }
        int partInt = 1;
        int beginIndexInt = 0;
        int endIndexInt = cutLengthInt;
        if (endIndexInt > stringLengthInt) {
            endIndexInt = stringLengthInt;
        }
        while (true) {
            String substring = string.substring(beginIndexInt, endIndexInt);
            LOG.info(EPM_LOG_UTILS_SIGN_STRING + "[" + signString + "](" + partInt + "/" + totalPageInt + "): " + substring);
            beginIndexInt = endIndexInt;
            // The loop stops right after the piece that reaches the end, so the last piece may be
            // shorter than 8000 characters.
            if (beginIndexInt >= stringLengthInt) {
                return;
            }
            endIndexInt = endIndexInt + cutLengthInt;
            if (endIndexInt > stringLengthInt) {
                endIndexInt = stringLengthInt;
            }
            partInt++;

        }

    }

    /**
     * The object may be a Class, an instance whose runtime class is used, or null, which falls
     * back to this utility's own class name. Nothing is logged unless the set that LogSignHelper
     * returns for that class name contains the name itself.
     */
    public static void logSupplierCollection(Object object, final Collection<Supplier<Object>> supplierCollection, Function<Object, Object> parserFunction) {
        try {
            if (supplierCollection == null || supplierCollection.isEmpty()) {
                return;
            }
            String classNameString = CLASS_NAME;
            if (object != null) {
                Class<?> clazz;
                if (object instanceof Class) {
                    clazz = (Class<?>) object;
                } else {
                    clazz = object.getClass();
                }
                classNameString = clazz.getName();
            }
            if (!LogSignHelper.getLogSignByGropNum(classNameString).contains(classNameString)) {
                return;
            }
            // Computed once per call and shared as the sign of every supplier in the batch.
            String excludedStackTraceElementString = ThreadUtils.getExcludedStackTraceElementString(CLASS_NAME);


            for (Supplier<Object> supplier : supplierCollection) {
                logSupplier(classNameString, excludedStackTraceElementString, supplier, parserFunction);
            }
        } catch (Throwable throwable) {
            LOG.error(ERROR_SIGN_STRING + EPM_LOG_UTILS_SIGN_STRING, throwable);
        }
    }

    public static void logSingleSupplier(Object object, Supplier<Object> supplier) {
        if (supplier == null) {
            return;
        }
        logSupplierCollection(object, Collections.singletonList(supplier), null);
    }

    public static void logSupplier(Object object, final Supplier<Object>... supplierArray) {
        if (supplierArray == null || supplierArray.length == 0) {
            return;
        }
        logSupplierCollection(object, Arrays.asList(supplierArray), null);
    }

    public static void logObject(Object object, final Object... needLogObjectArray) {
        if (needLogObjectArray == null || needLogObjectArray.length == 0) {
            return;
        }
        final List<Supplier<Object>> supplierList = new ArrayList<>(needLogObjectArray.length);
        for (final Object needLogObject : needLogObjectArray) {
            // The values are already evaluated here; the suppliers only route them through the
            // supplier path, where conversion to a string happens after the switch check.
            supplierList.add(() -> needLogObject);
        }
        logSupplierCollection(object, supplierList, null);
    }

    /**
     * @param object
     * @param needLogObjectArray
     * @param parserFunction 该方法捕获到了异常，如需要打印出异常，请自行得到异常。最外层也会捕获到异常并打印
     */
    public static void logObjectWithParser(Object object, Function<Object, Object> parserFunction, final Object... needLogObjectArray) {
        if (needLogObjectArray == null || needLogObjectArray.length == 0) {
            return;
        }
        final List<Supplier<Object>> supplierList = new ArrayList<>(needLogObjectArray.length);
        for (final Object needLogObject : needLogObjectArray) {
            supplierList.add(() -> needLogObject);
        }
        logSupplierCollection(object, supplierList, parserFunction);
    }

    /**
     * @param object 只能为null、Class、类对象
     * @param parserFunction 该方法捕获到了异常，如需要打印出异常，请自行得到异常。最外层也会捕获到异常并打印
     * @param supplierArray
     */
    public static void logSupplerWithParser(Object object, Function<Object, Object> parserFunction, final Supplier<Object>... supplierArray) {
        if (supplierArray == null || supplierArray.length == 0) {
            return;
        }
        logSupplierCollection(object, Arrays.asList(supplierArray), parserFunction);
    }

    /**
     * 使用log 方法规则输出大字符串
     *
     * @param signString
     * @param supplier
     */
    public static void logLongString(String signString, Supplier<String> supplier) {
        try {
            // There is no switch check here, so non-blank text is always logged. A null supplier,
            // or one that throws an Exception, ends in a caught error-level entry.
            logLongString(signString, supplier.get());
        } catch (Exception e) {
            LOG.error(ERROR_SIGN_STRING + EPM_LOG_UTILS_SIGN_STRING, e);
        }
    }

    /**
     * 当开关打开的时候类似 logLongString
     *
     * @param groupNumberString
     * @param keyString
     * @param supplier
     */
    public static void logWhenEnable(String groupNumberString, String keyString, Supplier<String> supplier) {
        // Logging is enabled when the set for the group number contains either the group number or
        // the key; the supplier is evaluated only then. Parts are signed group_key, for example
        // G_k for group G and key k.
        Set<String> logSignByGropNumSet = LogSignHelper.getLogSignByGropNum(groupNumberString);
        if (logSignByGropNumSet.contains(groupNumberString) || logSignByGropNumSet.contains(keyString)) {
            logLongString(groupNumberString + "_" + keyString, supplier);
        }
    }
}
