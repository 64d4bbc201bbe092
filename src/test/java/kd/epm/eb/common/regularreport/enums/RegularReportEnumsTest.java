/*
 * Checks the fixed lookups of the regular-report enums: period names, RPA ini-file entries and
 * their default list, import type names, and tab keys with their names.
 */
package kd.epm.eb.common.regularreport.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RegularReportEnumsTest {

    /** Regular-report codes and names. */
    @Test
    void codeLookups() {
        assertEquals("年报", PeriodTypeEnum.getNameByValue("B"));
        // An unknown period value gives an empty name. By contrast, RpaIniFileEnum.getNameByCode
        // answers a null code with null rather than an empty string.
        assertEquals("", PeriodTypeEnum.getNameByValue("C"));
        assertEquals(RpaIniFileEnum.PERIOD, RpaIniFileEnum.getRpaIniFileEnumByNumber("period"));
        assertEquals("报表类型码", RpaIniFileEnum.getNameByCode("reportTypeCode"));
        assertNull(RpaIniFileEnum.getNameByCode(null));
        assertEquals(Arrays.asList("enterpriseCode", "reportTypeCode"), RpaIniFileEnum.getDefaultList());
        assertEquals("Json导入", ImportTypeEnum.JSON.getName());
        assertEquals("cellmapping", TabKeyEnum.CELLMAPPING.getValue());
        assertEquals("单元格映射", TabKeyEnum.CELLMAPPING.getName());
    }
}
