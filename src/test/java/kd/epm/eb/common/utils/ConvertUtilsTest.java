/*
 * Exercises the value helpers that filter evaluation uses: equality and ordering of a record value
 * against an operand, text matching and membership, parsing and formatting of numbers and dates,
 * and OLE-automation day numbers. Each test runs inside a batch request context made in setup, and
 * the context that was current before is put back afterward.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QEmptyValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConvertUtilsTest {

    /**
     * Context current before the test, restored in restore so the batch context made here does not
     * stay current for later tests.
     */
    private RequestContext saved;

    @BeforeEach
    void context() {
        saved = RequestContext.get();
        // Creates a batch context with English as its language, and the conversions below run
        // while it is current.
        RequestContextCreator.createBatch("t1", "acct-u", "1", 0L, Lang.en_US, false);
    }

    @AfterEach
    void restore() {
        RequestContext.set(saved);
    }

    /** A record value against a filter operand, converted to the record value's type. */
    @Test
    void comparesRecordValuesWithFilterOperands() {
        assertTrue(ConvertUtils.equalValue(5L, "5"));
        // Decimals compare by value, not by scale, so 1.0 and 1.00 are equal once the operand is
        // parsed.
        assertTrue(ConvertUtils.equalValue(new BigDecimal("1.0"), "1.00"));
        // QEmptyValue matches a null record value but not a non-null string.
        assertTrue(ConvertUtils.equalValue(null, QEmptyValue.value));
        assertFalse(ConvertUtils.equalValue("x", QEmptyValue.value));
        assertTrue(ConvertUtils.equalValue("a", new MultiBaseDataFilterValue("a")));
        assertTrue(ConvertUtils.equalValue(Boolean.TRUE, "true"));

        Date d = ConvertUtils.toDate("2018-01-02");
        // The string is turned into a date before comparing, so 2018-01-03 ranks after 2018-01-02.
        assertTrue(ConvertUtils.compareValue("2018-01-03", d) > 0);
        // Compared as numbers, 3 is below 10, whereas comparing the texts "3" and "10" would rank
        // 3 higher.
        assertTrue(ConvertUtils.compareValue(3, "10") < 0);
        // A null operand ranks below any value, so the result is 1.
        assertEquals(1, ConvertUtils.compareValue("x", null));
        // a value that is no date ranks below the date, as null does
        assertEquals(1, ConvertUtils.compareValue(d, "x"));
        // An empty operand neither equals a number nor converts to one, and, as with null, the
        // number ranks above it.
        assertFalse(ConvertUtils.equalValue(5L, ""));
        assertEquals(1, ConvertUtils.compareValue(5L, ""));

        assertTrue(ConvertUtils.contains("budget", "dge"));
        assertTrue(ConvertUtils.notContains("budget", "xyz"));
        assertTrue(ConvertUtils.in("b", Arrays.asList("a", "b")));
        assertTrue(ConvertUtils.in(2L, new Object[]{1L, 2L}));
        assertTrue(ConvertUtils.notIn("c", Arrays.asList("a", "b")));
        // An empty string counts as null, but zero is a value.
        assertTrue(ConvertUtils.isNull(""));
        assertFalse(ConvertUtils.isNull(0));
    }

    /** Numbers and dates parsed and formatted. */
    @Test
    void parsesAndFormatsNumbersAndDates() {
        // Whitespace is trimmed and scale 2 is kept, which BigDecimal equals requires for 12.50.
        assertEquals(new BigDecimal("12.50"), ConvertUtils.toDecimal(" 12.50 "));
        // Unparseable text and NaN give null instead of throwing.
        assertNull(ConvertUtils.toDecimal("abc"));
        assertNull(ConvertUtils.toDecimal(Double.NaN));

        // Slash separators are accepted, and toString prints dashes with the time to the second.
        Date d = ConvertUtils.toDate("2018/01/02 01:03:04");
        assertEquals("2018-01-02 01:03:04", ConvertUtils.toString(d));
        assertEquals("2018-01-02", ConvertUtils.toDateString(ConvertUtils.toDate("2018/01/02")));
        // A string of digits is read as epoch milliseconds and gives back the same instant.
        assertEquals(d, ConvertUtils.toDate(String.valueOf(d.getTime())));
        assertEquals("3.14", ConvertUtils.formatDouble(3.14159, 2));

        // Compact yyyyMMdd input is accepted, and 29 February is valid in 2024, while 2023-02-29
        // gives null instead of rolling into March.
        assertEquals("2024-02-29", ConvertUtils.toDateString(ConvertUtils.formatDate2Rule("20240229")));
        assertNull(ConvertUtils.formatDate2Rule("2023-02-29"));

        // Null gives 0, but text with a non-digit throws KDBizException.
        assertEquals(0L, ConvertUtils.toLong(null));
        assertEquals(42L, ConvertUtils.toLong("42"));
        assertThrows(KDBizException.class, () -> ConvertUtils.toLong("4x"));
    }

    /** OLE-automation day numbers, both ways. */
    @Test
    void convertsOaDates() {
        // Only the /OADate(n)/ form is read: day 45474 is 2024-07-01, and a bare number gives
        // null.
        Date d = ConvertUtils.from("/OADate(45474)/");
        assertEquals("2024-07-01", ConvertUtils.toDateString(d));
        assertEquals("/OADate(45474)/", ConvertUtils.convertToOADate(d));
        // 168 days before 45474 is 45306, that is 2024-01-15, and 23:30 does not push it to 45307,
        // so the part of the day is dropped.
        assertEquals("/OADate(45306)/", ConvertUtils.convertToOADate(ConvertUtils.toDate("2024-01-15 23:30:00")));
        assertNull(ConvertUtils.from("45474"));
    }
}
