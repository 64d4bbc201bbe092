/*
 * Checks the member numbers BgPeriodUtils builds for a year, half year, quarter and month, both
 * bare and qualified by year. Months are padded to two digits, so month 8 gives M_M08.
 */
package kd.epm.eb.common.utils.period;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BgPeriodUtilsTest {

    /** Period member numbers. */
    @Test
    void buildsPeriodNumbers() {
        assertEquals("FY2016", BgPeriodUtils.getPeriodYear(2016));
        assertEquals("HF_HF1", BgPeriodUtils.getPeriodHalfYear(1));
        assertEquals("FY2016.HF2", BgPeriodUtils.getBgPeriodHalfYear(2016, 2));
        assertEquals("Q_Q3", BgPeriodUtils.getPeriodQuarter(3));
        assertEquals("FY2016.Q3", BgPeriodUtils.getBgPeriodQuarter(2016, 3));
        assertEquals("M_M08", BgPeriodUtils.getPeriodMonth(8));
        assertEquals("FY2016.M12", BgPeriodUtils.getBgPeriodMonth(2016, 12));
        assertEquals("FY2016_M_M08", BgPeriodUtils.getFYPeriodYearMonth(2016, 8));
    }
}
