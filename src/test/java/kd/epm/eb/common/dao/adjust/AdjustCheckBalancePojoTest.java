package kd.epm.eb.common.dao.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AdjustCheckBalancePojoTest {

    /** A balance-check row without an internal company reads as "ICNone". */
    @Test
    void internalCompanyDefaultsToNone() {
        AdjustCheckBalancePojo pojo = new AdjustCheckBalancePojo();
        assertEquals("ICNone", pojo.getICNumberByDefault());
        pojo.setIcNumber("IC01");
        assertEquals("IC01", pojo.getICNumberByDefault());
    }
}
