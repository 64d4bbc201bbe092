/*
 * Writes cells through ShrekOlapSave on a TestCube, then reads them back through a separate
 * connection to check how values are stored. Decimals are cut to fifteen places, values beyond
 * eighteen digits are clamped, and a null write removes an earlier value. The writer is closed
 * before the read-back, and a malformed row is refused while the writer is open.
 */
package kd.epm.eb.common.shrek.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.FixedDimension;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.epm.eb.common.olapdao.TestCube;

import org.junit.jupiter.api.Test;

class ShrekOlapSaveTest {

    @Test
    void savesRowByRowThroughOneReusedRow() {
        TestCube c = new TestCube();
        OlapConnection conn = EbShrekOlapServiceHelper.getConnection(c.model);
        SaveCommandInfo command = new SaveCommandInfo();
        // Entity and Account vary per row, while Metric is fixed to MMoney for every row, so each
        // add supplies only two member numbers.
        command.addDimensions("Entity", "Account");
        command.setMeasures("FMONEY");
        command.setFixedDimensions(Arrays.asList(new FixedDimension("Metric", "MMoney")));
        ShrekOlapSave save = new ShrekOlapSave(new String[]{"Entity", "Account"}, conn, new OlapCommand(conn, command).CreateWriter(), c.cache);
        save.add(new String[]{"E11", "A11"}, new BigDecimal("1.00000000000000005"));
        // addValues takes the measure first, then the members in dimension order.
        save.addValues(new Object[]{new BigDecimal("-1E+30"), "E12", "A11"});
        save.add(new String[]{"E12", "A12"}, new BigDecimal("1E+30"));
        save.add(new String[]{"E11", "A12"}, new BigDecimal("3"));
        // Writing null to E11 and A12 replaces the 3 written just before. Null rows are excluded
        // on read, so that cell does not appear in the result.
        save.add(new String[]{"E11", "A12"}, null);
        // One member for two dimensions is refused with KDBizException.
        assertThrows(KDBizException.class, () -> save.add(new String[]{"E11"}, BigDecimal.ONE));
        save.close();

        OlapConnection read = EbShrekOlapServiceHelper.getConnection(c.model);
        SelectCommandInfo query = new SelectCommandInfo();
        query.addMeasures("FMONEY");
        query.setDimensions(Arrays.asList("Entity", "Account"));
        query.setExcludeNull(true);
        Map<String, Object> got = new LinkedHashMap<>();
        try (OlapDataReader reader = new OlapCommand(read, query).executeReader(StringMetadataBuilder.INSTANCE)) {
            while (reader.hasNext()) {
                Object[] row = reader.next();
                // Column 0 is the measure, and columns 1 and 2 are Entity and Account, which are
                // joined with a bar as the map key.
                got.put(row[1] + "|" + row[2], row[0]);
            }
        }
        read.close();
        // 1.00000000000000005 reads back as 1.000000000000000, and plus or minus 1E+30 reads back
        // as plus or minus 999999999999999999, the largest eighteen-digit value.
        assertEquals("{E11|A11=1.000000000000000, E12|A11=-999999999999999999, E12|A12=999999999999999999}", got.toString());
    }
}
