/*
 * Converts loosely typed values to BigDecimal, Date and formatted strings, and supplies the value
 * tests (equality, ordering, containment, membership, emptiness) used to match one value against
 * another. equalValue and compareValue branch on the runtime type of the first argument and coerce
 * the second into that type through the Convert helpers or this class's own toDate; when that
 * coercion yields null, the pair is unequal or the first value ranks higher. Date parsing and
 * formatting use the JVM default time zone. OADate strings count whole days from a base of 30 Dec
 * 1899, which a static block parses once at class load. notIn is the exact negation of in, while
 * notContains reuses contains for each element of a collection.
 */
package kd.epm.eb.common.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QEmptyValue;
import kd.epm.eb.common.utils.convert.Convert;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 转换工具类.
 *
 */
public class ConvertUtils {


    /**
     * 将给定内容转换为Number对象
     * 如果无法转换，返回 null
     */
    public static BigDecimal toDecimal(Object numeric) {
        // A null input gives null rather than an exception, the same result as text that cannot be
        // parsed.
        if (numeric == null) {
            return null;
        }

        BigDecimal value = null;
        if (numeric instanceof BigDecimal) {
            // An existing BigDecimal is returned as the same instance, with its scale unchanged.
            value = (BigDecimal) numeric;
        } else if (numeric instanceof Double) {
            Double doubleValue = (Double) numeric;
            // Infinite and NaN doubles have no BigDecimal form, so value stays null for them.
            if (!(doubleValue.isInfinite() || doubleValue.isNaN())) {
                // Going through Double.toString keeps the short decimal form: 0.1 becomes 0.1 and
                // not the long binary expansion that new BigDecimal(double) would produce.
                value = new BigDecimal(doubleValue.toString());
            }
        } else if (numeric instanceof Number) {
            value = new BigDecimal(numeric.toString());
        } else {
            try {
                // Strings and any other objects are trimmed before parsing, so " 12.50 " gives
                // 12.50 with scale 2. Text that is not a number leaves value null.
                value = new BigDecimal(numeric.toString().trim());
            } catch (NumberFormatException ignored) {

            }
        }
        return value;
    }

    private static final DateTimeFormatter DF_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DF_SLASH_DATETIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter DF_SLASH_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter DF_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");


    /**
     * String.matches needs the whole input to fit, so only text such as /OADate(123)/ or
     * /OADate(-5)/ passes, with integer days only.
     */
    private static final String OA_MATCHES = "/OADate\\(-?\\d+\\)/";

    //基准时间
    private static Date OABaseDate = null;

    static {
        try {
            // Parsed in the default time zone. If parsing failed, OABaseDate would stay null and
            // convertToOADate would return null.
            OABaseDate = new SimpleDateFormat("dd MM yyyy").parse("30 12 1899");
        } catch (ParseException ignored) {

        }
    }

    public static Date toDate(Object value) {
        if (value == null) {
            return null;
        }
        Date datetime = null;
        if (value instanceof Date) {
            datetime = (Date) value;
        } else if (value instanceof Long) {
            // A Long is read as milliseconds since the epoch.
            datetime = new Date(((Long) value).longValue());
        } else if (value instanceof String) {
            try {
                // Formats are tried in a fixed order: dash date-time, ISO dash date, slash
                // date-time, slash date, then a plain millisecond count. Each local value is
                // placed in the system default zone.
                LocalDateTime ldt = LocalDateTime.parse(((String) value), DF_DATETIME);
                datetime = Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
            } catch (Exception ex) {
                try {
                    // This is reached only when the full date-time form fails, so a dash date
                    // alone maps to local midnight.
                    LocalDate ld = LocalDate.parse((String) value);
                    if (ld != null) {
                        datetime = Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant());
                    }
                } catch (Exception ignored) {

                }
            }
            //2018/01/02 01:03:04
            if (datetime == null) {
                try {
                    // Only tried when both dash forms failed and datetime is still null.
                    LocalDateTime ldt = LocalDateTime.parse(((String) value), DF_SLASH_DATETIME);
                    datetime = Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
                } catch (Exception ex) {
                    try {
                        LocalDate ld = LocalDate.parse((String) value, DF_SLASH_DATE);
                        if (ld != null) {
                            datetime = Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant());
                        }
                    } catch (Exception ignored) {

                    }
                }
            }

            if (datetime == null) {
                //按毫秒时间戳解析
                try {
                    // A digit string that fits no date pattern is taken as epoch milliseconds, so
                    // "0" gives the epoch instant.
                    long time = Long.parseLong((String) value);
                    datetime = new Date(time);
                } catch (NumberFormatException e) {

                }
            }
        }

        // Any other input type, such as an Integer, or a string that fits none of the forms gives
        // null.
        return datetime;
    }

    /**
     * 从 OADate转成正常Date
     * String 示例格式：/OADate(1111)/
     */
    public static Date from(String OADate) {
        // Empty input and any text not in the exact /OADate(n)/ shape give null.
        if (StringUtils.isEmpty(OADate)) {
            return null;
        }
        if (OADate.matches(OA_MATCHES)) {
            // Pulls out the signed day count, for example -5 from /OADate(-5)/.
            Pattern pattern = Pattern.compile("-?\\d+");
            Matcher matcher = pattern.matcher(OADate);
            if (matcher.find()) {
                double dateValue = Double.parseDouble(matcher.group());
                // The fraction of a day is split into hours, then minutes, then seconds, so 0.75
                // would give 18 hours. Because the pattern admits integers only, the fraction here
                // is 0.
                double mantissa = dateValue - (long) dateValue;
                double hour = mantissa * 24;
                double min = (hour - (long) hour) * 60;
                double sec = (min - (long) min) * 60;
                try {
                    SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");
                    // The base is parsed again in the default zone and the day count is added as
                    // calendar days, so /OADate(2)/ gives local midnight two days after the base.
                    Date baseDate = myFormat.parse("30 12 1899");
                    Calendar c = Calendar.getInstance();
                    c.setTime(baseDate);
                    c.add(Calendar.DATE, (int) dateValue);
                    c.add(Calendar.HOUR, (int) hour);
                    c.add(Calendar.MINUTE, (int) min);
                    c.add(Calendar.SECOND, (int) sec);
                    return c.getTime();
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static final String OADATE_STR = "/OADate(%d)/";

    /**
     * OADate 转换
     *
     * @param date
     * @return
     */
    public static String convertToOADate(Date date) {
        // Null is returned when the date is null or the static base date failed to parse.
        if (date == null || OABaseDate == null)
            return null;

        // The calendar uses the request's language locale, so a RequestContext must be present. It
        // uses the default time zone, which matches the zone offsets used below.
        Calendar calendar = Calendar.getInstance(RequestContext.get().getLang().getLocale());
        calendar.setTime(date);
        // The millisecond difference of the local wall-clock times (zone and daylight-saving offsets
        // added) is cut down to whole days. The time-of-day fraction added below is then dropped by
        // intValue, so the output carries whole days only.
        TimeZone zone = TimeZone.getDefault();
        Long days = TimeUnit.DAYS.convert(date.getTime() + zone.getOffset(date.getTime())
                - OABaseDate.getTime() - zone.getOffset(OABaseDate.getTime()), TimeUnit.MILLISECONDS);
        // Worked case: a time 2 days and 10 hours after the base gives days = 2 and oaDate = 2 +
        // 10/24 ≈ 2.417. intValue turns this into "/OADate(2)/".
        Double oaDate = (double) days
                + calendar.get(Calendar.HOUR_OF_DAY) / 24.0
                + calendar.get(Calendar.MINUTE) / 1440.0
                + calendar.get(Calendar.SECOND) / 86400.0;
        return String.format(OADATE_STR, oaDate.intValue());
    }

    public static String toString(Date date) {
        if (date == null) {
            return null;
        }
        // Formats in the system default zone with the same pattern that toDate tries first, so a
        // value with whole seconds survives the round trip.
        LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        return localDateTime.format(DF_DATETIME);
    }


    public static String toDateString(Date date) {
        if (date == null) {
            return null;
        }
        // Keeps only the local calendar date, in the ISO dash form that toDate also accepts.
        LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        return localDateTime.format(DF_DATE);
    }

    /**
     * 这个方法，已废弃
     *
     * @deprecated
     */
    @SdkDeprecated
    public static Long toLong(Object obj) {
        // Null gives 0L, not null.
        if (obj == null)
            return 0L;
        if (obj instanceof Long)
            return (Long) obj;
        else {
            try {
                // Any other object is parsed from its toString, so Integer 5 gives 5L. Text such
                // as "1.5" or "abc" raises KDBizException wrapping the parse failure.
                return Long.valueOf(obj.toString());
            } catch (Throwable ex) {
                throw new KDBizException(ex, BosErrorCode.conversionFailed);
            }
        }
    }

    /**
     * 相等比较
     *
     * @param value1
     * @param value2
     * @return
     */
    public static boolean equalValue(Object value1, Object value2) {
        // A QEmptyValue second argument stands for "is empty", so only a null first value matches
        // it.
        if (value2 instanceof QEmptyValue){
            return value1 == null;
        }
        if (value2 instanceof MultiBaseDataFilterValue) {
            // The filter wrapper is unwrapped so its inner value is compared.
            value2 = ((MultiBaseDataFilterValue) value2).getValue();
        }
        // True for two nulls or for the same reference, before any conversion.
        if (value1 == null && value2 == null || value1 == value2) {
            return true;
        }
        if (value1 == null && value2 != null || value1 != null && value2 == null) {
            return false;
        }
        // value2 is converted to value1's type before comparing. The argument order therefore
        // matters: the type of value1 decides the conversion.
        if (value1 instanceof Double) {
            return value1.equals(Convert.toDouble(value2));
        } else if (value1 instanceof String) {
            return value1.equals(Convert.toStr(value2));
        } else if (value1 instanceof BigDecimal) {
            BigDecimal d2 = Convert.toBigDecimal(value2);
            // compareTo ignores scale, so 1.0 and 1.00 count as equal. A value2 that cannot be
            // converted gives false.
            return d2 != null && ((BigDecimal) value1).compareTo(d2) == 0;
        } else if (value1 instanceof Long) {
            return value1.equals(Convert.toLong(value2));
        } else if (value1 instanceof Integer) {
            return value1.equals(Convert.toInt(value2));
        } else if (value1 instanceof Date) {
            // Uses this class's toDate, so a string or epoch Long equals a Date that stands for
            // the same local instant.
            return value1.equals(toDate(value2));
        } else if (value1 instanceof BigInteger) {
            return value1.equals(Convert.toBigInteger(value2));
        } else if (value1 instanceof Boolean) {
            return value1.equals(Convert.toBool(value2));
        } else {
            // Types not listed fall back to plain equals.
            return value1.equals(value2);
        }
    }

    /**
     * 大小比较
     *
     * @param value1
     * @param value2
     * @return
     */

    public static int compareValue(Object value1, Object value2) {
        // Null sorts before any non-null value, and two nulls are equal. A value2 that cannot be
        // converted to value1's type ranks as null.
        if (value1 == value2 || value1 == null && value2 == null) {
            return 0;
        } else if (value1 != null && value2 == null) {
            return 1;
        } else if (value1 == null && value2 != null) {
            return -1;
        } else {
            if (value1 instanceof Double) {
                Double d2 = Convert.toDouble(value2);
                // A value2 that cannot be converted ranks lower, so the result is 1.
                return d2 == null ? 1 : ((Double) value1).compareTo(d2);
            } else if (value1 instanceof String) {
                if (value2 instanceof Date) {
                    Date d1 = ConvertUtils.toDate(value1);
                    Date d2 = (Date) value2;
                    // A String compared with a Date is parsed with toDate. A string that cannot be
                    // parsed ranks lower (-1), the reverse of the conversion rule above.
                    return d1 == null ? -1 : (d1.after(d2) ? 1 : (d1.before(d2) ? -1 : 0));
                }
                // Otherwise the comparison is lexicographic, so "10" sorts before "9".
                return ((String) value1).compareTo(Convert.toStr(value2));
            } else if (value1 instanceof BigDecimal) {
                BigDecimal d2 = Convert.toBigDecimal(value2);
                return d2 == null ? 1 : ((BigDecimal) value1).compareTo(d2);
            } else if (value1 instanceof Long) {
                if (value2 instanceof Date) {
                    Date d1 = ConvertUtils.toDate(value1);
                    Date d2 = (Date) value2;
                    // A Long compared with a Date is read as epoch milliseconds and compared by
                    // instant.
                    return d1 == null ? -1 : (d1.after(d2) ? 1 : (d1.before(d2) ? -1 : 0));
                }
                Long l2 = Convert.toLong(value2);
                return l2 == null ? 1 : ((Long) value1).compareTo(l2);
            } else if (value1 instanceof Integer) {
                Integer i2 = Convert.toInt(value2);
                return i2 == null ? 1 : ((Integer) value1).compareTo(i2);
            } else if (value1 instanceof Date) {
                Date d2 = ConvertUtils.toDate(value2);
                return d2 == null ? 1 : ((Date) value1).compareTo(d2);
            } else if (value1 instanceof BigInteger) {
                BigInteger b2 = Convert.toBigInteger(value2);
                return b2 == null ? 1 : ((BigInteger) value1).compareTo(b2);
            } else if (value1 instanceof Boolean) {
                Boolean b2 = Convert.toBool(value2);
                return b2 == null ? 1 : ((Boolean) value1).compareTo(b2);
            } else {
                // Types not listed always compare as equal.
                return 0;
            }
        }
    }

    /**
     * 包含比较
     *
     * @param value1
     * @param value2
     * @return
     */
    public static boolean contains(Object value1, Object value2) {
        // A null on either side is never "contained".
        if (value1 == null || value2 == null) {
            return false;
        } else if (value1 instanceof String) {
            if (!(value2 instanceof Collection)) {
                // Substring test: "abc" contains "b" and also contains "".
                return ((String) value1).indexOf(Convert.toStr(value2)) >= 0;
            } else {
                Collection values = (Collection) value2;
                // True if value1 contains any one element. An empty collection falls through to
                // false.
                for (Object item : values) {
                    if (contains(value1, item)) {
                        return true;
                    }
                }
            }
        } else if (value1 instanceof Collection) {
            if (value2 instanceof Collection) {
                // Two collections: every element of value2 must be present in value1.
                return ((Collection) value1).containsAll((Collection) value2);
            } else {
                return ((Collection) value1).contains(value2);
            }
        }
        // Any other type of value1 gives false.
        return false;
    }

    /**
     * 不包含比较
     *
     * @param value1
     * @param value2
     * @return
     */
    public static boolean notContains(Object value1, Object value2) {
        // Nulls and unsupported types give false here too, so notContains is not the negation of
        // contains in those cases.
        if (value1 == null || value2 == null) {
            return false;
        } else if (value1 instanceof String) {
            if (!(value2 instanceof Collection)) {
                return ((String) value1).indexOf(Convert.toStr(value2)) == -1;
            } else {
                Collection values = (Collection) value2;
                for (Object item : values) {
                    if (contains(value1, item)) {
                        return false;
                    }
                }
                // Reached when no element is a substring of value1, which includes an empty
                // collection.
                return true;
            }
        } else if (value1 instanceof Collection) {
            if (value2 instanceof Collection) {
                return !((Collection) value1).containsAll((Collection) value2);
            } else {
                return !((Collection) value1).contains(value2);
            }
        }
        return false;
    }


    /**
     * 在比较
     *
     * @param value1
     * @param value2
     * @return
     */
    public static boolean in(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return false;
        } else if (value1 instanceof String) {
            if (!(value2 instanceof Collection)) {
                // Compares value1 with value2's string form, so "5" is in Integer 5.
                return StringUtils.equals((String) value1, Convert.toStr(value2));
            } else {
                Collection collection = (Collection) value2;
                for (Object value : collection) {
                    // True if any element's string form equals value1.
                    if (StringUtils.equals((String) value1, Convert.toStr(value))) {
                        return true;
                    }
                }
            }
        } else if (value1 instanceof Collection) {
            if (value2 instanceof Collection) {
                // A collection is "in" another only as a subset. A collection against a value that
                // is not a collection gives false.
                return ((Collection) value2).containsAll((Collection) value1);
            }
        } else {
            if (value2 instanceof Collection) {
                if (value1 instanceof Collection) {
                    return ((Collection) value2).containsAll((Collection) value1);
                }
                // A value that is neither a String nor a Collection is found with
                // Collection.contains, which relies on equals.
                return ((Collection) value2).contains(value1);
            } else if (value2.getClass().isArray()) {
                // The array is copied into a hash set for lookup. An array value1 must have all of
                // its elements present (subset test).
                Set<Object> objects = new HashSet<>(16);
                objects.addAll(Arrays.asList((Object[]) value2));
                if (value1.getClass().isArray()) {
                    Set<Object> child = new HashSet<>(16);
                    child.addAll(Arrays.asList((Object[]) value1));
                    return objects.containsAll(child);
                } else {
                    return objects.contains(value1);
                }
            }
        }
        return false;
    }

    /**
     * 不在比较
     *
     * @param value1
     * @param value2
     * @return
     */
    public static boolean notIn(Object value1, Object value2) {
        // Exact negation, so a null argument makes notIn true, unlike notContains.
        return !in(value1, value2);
    }


    /**
     * 为空比较
     *
     * @param value
     * @return
     */
    public static boolean isNull(Object value) {
        // Null, an empty string and an empty collection count as empty. Every other type,
        // including maps and arrays, does not.
        if (value == null) {
            return true;
        } else {
            if (value instanceof String) {
                return StringUtils.isEmpty((String) value);
            } else if (value instanceof Collection) {
                return ((Collection) value).isEmpty();
            }
        }
        return false;
    }


    /**
     * 获取字符串索引
     *
     * @param v1
     * @param v2
     * @return
     */
    public static int getIndex(String v1, String v2) {
        // -1 for a null argument matches indexOf's "not found" result.
        if (v1 != null && v2 != null) {
            return v1.indexOf(v2);
        }
        return -1;
    }



    /**
     * double类型保留几位小数
     *
     * @param value
     * @param decimalPlaces 保留几位小数
     * @return
     */
    public static String formatDouble(double value, int decimalPlaces) {
        StringBuilder sb = new StringBuilder();
        // Builds a pattern with the requested number of zeros, for example 2 gives "0.00", so
        // 3.14159 becomes "3.14". Zero or negative gives "0" with no decimals. DecimalFormat
        // rounds half-even by default, so 2.5 with 0 places gives "2".
        sb.append(decimalPlaces > 0 ? "0." : "0");
        for (int i = 0; i < decimalPlaces; i++) {
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df.format(value);
    }


    /**
     * 根据日期规则格式化日期
     *
     * @param dateStr 日期字符串
     * @return
     */
    public static Date formatDate2Rule(String dateStr) {
        if (dateStr == null) {
            return null;
        } else {
            try {
                Locale locale = RequestContext.get().getLang().getLocale();
                // Patterns are tried in the order given, and strict parsing rejects out-of-range
                // fields instead of rolling them over. Any failure, including a missing request
                // context, gives null.
                return DateUtils.parseDateStrictly(dateStr, locale, "yyyy/MM/dd", "yyyy-MM-dd", "yyyyMMdd");
            } catch (Exception ex) {
                return null;
            }
        }
    }


}
