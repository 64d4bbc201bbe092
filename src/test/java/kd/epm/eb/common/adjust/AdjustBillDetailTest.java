/*
 * Checks that an AdjustBillDetail holding a row number, an entity, a custom dimension list and an
 * amount survives a round trip through SerializationUtils' Base64 text form.
 */
package kd.epm.eb.common.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import org.junit.jupiter.api.Test;

class AdjustBillDetailTest {

    /** An adjustment detail row with its members travels as serialized text and comes back whole. */
    @Test
    void detailSurvivesSerialization() {
        AdjustBillDetail detail = new AdjustBillDetail();
        detail.setRow(3);
        detail.setEntity(new BasicData());
        detail.setCustomDimList(List.of(new CustomDim()));
        detail.setAdjustData(new BigDecimal("150.25"));

        // The copy is rebuilt from the Base64 string alone, so every field asserted below must be
        // carried by serialization, and nested members must keep their concrete classes.
        AdjustBillDetail copy = SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(detail));
        assertEquals(3, copy.getRow());
        assertEquals(BasicData.class, copy.getEntity().getClass());
        assertEquals(CustomDim.class, copy.getCustomDimList().get(0).getClass());
        assertEquals(new BigDecimal("150.25"), copy.getAdjustData());
    }
}
