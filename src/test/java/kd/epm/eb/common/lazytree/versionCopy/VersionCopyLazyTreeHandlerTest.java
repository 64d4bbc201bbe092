/*
 * Tests VersionCopyLazyTreeHandler against a throwaway planning model. Version-copy schemes are
 * saved, reloaded, wrapped in VersionCopyTreeNode instances under a root node and passed to
 * doFillEntryRow, and the test then checks the columns of the filled row. The static model is
 * built once, and every helper resolves member ids through MODEL.id, so schemes and conditions
 * always refer to the same members. A second test checks text matching and the root-to-node path
 * lookup, and it needs no data model.
 */
package kd.epm.eb.common.lazytree.versionCopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.lazytree.ITreeNode;
import kd.epm.eb.common.versioncopy.VersionCopyConditionDto;

class VersionCopyLazyTreeHandlerTest {

    /**
     * Built once per class load. The nanoTime suffix gives each run its own model number, and
     * every helper below resolves member ids against this model.
     */
    private static final TestModel MODEL = model();

    private static TestModel model() {
        TestModel m = new TestModel("VC" + System.nanoTime());
        // Creates the five dimensions that the scheme fields and entries point at. Entity also
        // feeds the member conditions in the first test.
        for (String dim : Arrays.asList("DataType", "BudgetPeriod", "Version", "AuditTrail", "Entity")) {
            m.dim(dim);
        }
        m.members("DataType", "DT", null, "Budget", "DT", "Actual", "DT");
        m.members("BudgetPeriod", "BP", null, "FY2024", "BP");
        m.members("Version", "V", null, "V1", "V", "V2", "V");
        m.members("AuditTrail", "AT", null, "Input", "AT", "Adjust", "AT");
        m.members("Entity", "Ent", null, "E1", "Ent");
        return m;
    }

    /**
     * Appends one entry row per member reference, so two references give two rows. Each reference
     * is written in Dim.Number form and turned into a member id by the shared model.
     */
    private static void entry(DynamicObject scheme, String entry, String field, String... dimDotNumbers) {
        for (String member : dimDotNumbers) {
            scheme.getDynamicObjectCollection(entry).addNew().set(field, MODEL.id(member));
        }
    }

    /**
     * Builds a condition DTO that holds a single member condition. The type is empty for a plain
     * dimension range; the first test also uses s and t, which the handler renders as source and
     * target members in executeparam.
     */
    private static VersionCopyConditionDto condition(String dim, String type, String number, String range) {
        VersionCopyConditionDto dto = new VersionCopyConditionDto();
        dto.setDimNumber(dim);
        dto.setType(type);
        dto.setConditions(Collections.singletonList(new MemberCondition(number, null, range)));
        return dto;
    }

    /**
     * Creates, saves and reloads a scheme that copies from version V1 to V2, with two data types,
     * one period, one source audit trail and one target audit trail. The handler receives the
     * reloaded object. A null dimmemberjson gives the scheme without conditions.
     */
    private static DynamicObject scheme(String number, String dimMemberJson) {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("eb_versioncopy");
        scheme.set("id", DB.genGlobalLongId());
        scheme.set("model", MODEL.modelId);
        scheme.set("schemenum", number);
        scheme.set("schemename", "Copy " + number);
        scheme.set("srcversion", MODEL.id("Version.V1"));
        scheme.set("tarversion", MODEL.id("Version.V2"));
        scheme.set("dimmemberjson", dimMemberJson);
        entry(scheme, "ent_datatype", "datatype", "DataType.Budget", "DataType.Actual");
        entry(scheme, "ent_period", "period", "BudgetPeriod.FY2024");
        entry(scheme, "ent_srctrial", "srctrial", "AuditTrail.Input");
        entry(scheme, "ent_tartrial", "tartrial", "AuditTrail.Adjust");
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        return BusinessDataServiceHelper.loadSingle(scheme.getPkValue(), "eb_versioncopy");
    }

    /**
     * A bare row of a new dynamic type; fields the handler does not fill read back as null.
     */
    private static DynamicObject row() {
        return new DynamicObject(new DynamicObjectType("treeentryentity"));
    }

    @Test
    void schemeRowsAndTheirLastRun() {
        long userId = DB.genGlobalLongId();
        // Stores a user named Tester so that the record's executor id can resolve to the
        // executorname column.
        DB.execute(kd.epm.eb.common.constant.BgBaseConstant.epm, "insert into t_bos_user(fid, fnumber, fname) values(?,?,?)", new Object[]{userId, "u1", "Tester"});
        MainEntityType formType = new MainEntityType("eb_versioncopy_list");
        formType.addProperty(new BasedataProp("version", "eb_member"));
        formType.addProperty(new BasedataProp("executor", "bos_user"));
        VersionCopyLazyTreeHandler handler = new VersionCopyLazyTreeHandler(new DataModel(formType));

        // Conditions with an empty type end up in dimmemberjson, where range 10 shows the label
        // 仅本身 and range 60 shows 所有明细. The s and t conditions appear only in executeparam, without
        // a label.
        String json = SerializationUtils.toJsonString(Arrays.asList(
                condition("DataType", "", "Budget", "10"),
                condition("Entity", "", "Ent", "60"),
                // a dimension no longer in the model is left out
                condition("Gone", "", "X", "10"),
                condition("Entity", "s", "E1", "10"),
                condition("Entity", "t", "Ent", "10")));
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("eb_versioncopy_record");
        // A fixed instant, so the time column can be compared for exact equality.
        Date executed = new Date(1_700_000_000_000L);
        record.set("executor", userId);
        record.set("executetime", executed);
        // The assertions expect this text to become 1 in the status column, while newmsg keeps the
        // text itself.
        record.set("status", "success");

        // The root has id 0. Its row gets only entityName, and the scheme columns stay null.
        VersionCopyTreeNode root = new VersionCopyTreeNode(0L, "root", "Version copy");
        // The record gives this scheme a last run. The plain scheme has none, so its executor name
        // stays null.
        VersionCopyTreeNode withConditions = new VersionCopyTreeNode(root, scheme("VC01", json), record);
        VersionCopyTreeNode plain = new VersionCopyTreeNode(root, scheme("VC02", null), null);

        DynamicObject row = row();
        handler.doFillEntryRow(row, withConditions);
        assertEquals("VC01", row.getString("schemenum"));
        assertEquals("Copy VC01", row.getString("schemename"));
        assertEquals("V1 name", row.getString("srcversion"));
        assertEquals("V2 name", row.getString("tarversion"));
        // With a DataType condition present, the column shows that condition's member and range
        // label instead of the two data type entries.
        assertEquals("Budget name仅本身", row.getString("datatype"));
        assertEquals("FY2024 name", row.getString("period"));
        // Source and target versions and audit trails come from the scheme, and the s and t Entity
        // conditions follow them.
        assertEquals("源版本:[V1 name],目标版本:[V2 name],源线索:[Input name],目标线索:[Adjust name],源Entity:[E1 name],目标Entity:[Ent name]",
                row.getString("executeparam"));
        // Gone is not a dimension of the model and is dropped, which leaves the two empty-type
        // conditions in their given order.
        assertEquals("DataType:Budget name仅本身;Entity:Ent name所有明细", row.getString("dimmemberjson"));
        assertEquals("Tester", row.getString("executorname"));
        assertEquals(executed, row.getDate("executetime"));
        assertEquals("1", row.getString("status"));
        assertEquals("success", row.getString("newmsg"));
        // The row id is the node id, and entityName carries the scheme name.
        assertEquals(withConditions.getId(), row.getLong("id"));
        assertEquals("Copy VC01", row.getString("entityName"));

        // without member conditions: data types and periods, each with the range label
        DynamicObject plainRow = row();
        handler.doFillEntryRow(plainRow, plain);
        assertEquals("DataType:Budget name仅本身,Actual name仅本身;BudgetPeriod:FY2024 name仅本身", plainRow.getString("dimmemberjson"));
        // Without conditions, the datatype column lists both entries by name only, with no range
        // label.
        assertEquals("Budget name,Actual name", plainRow.getString("datatype"));
        assertNull(plainRow.get("executorname"));

        DynamicObject rootRow = row();
        handler.doFillEntryRow(rootRow, root);
        assertEquals("Version copy", rootRow.getString("entityName"));
        assertNull(rootRow.get("schemenum"));
    }

    @Test
    void searchAndPath() {
        // Matching and path lookup run with a null data model.
        VersionCopyLazyTreeHandler handler = new VersionCopyLazyTreeHandler(null);
        VersionCopyTreeNode root = new VersionCopyTreeNode(0L, "root", "Version copy");
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("eb_versioncopy");
        scheme.set("id", 77L);
        scheme.set("schemenum", "VC77");
        scheme.set("schemename", "Budget copy");
        VersionCopyTreeNode node = new VersionCopyTreeNode(root, scheme, null);

        // Matching is case-sensitive: VC7 is part of the number VC77 and copy is part of the name
        // Budget copy, but Copy matches neither.
        assertTrue(handler.match(node, "VC7"));
        assertTrue(handler.match(node, "copy"));
        assertFalse(handler.match(node, "Copy"));
        // The node's id is the scheme id 77, and the path runs from the root down to that node. An
        // unknown id gives an empty list.
        List<ITreeNode> path = handler.findNodeCascadeSuper(77L, root);
        assertEquals(Arrays.asList(root, node), path);
        assertTrue(handler.findNodeCascadeSuper(78L, root).isEmpty());
    }
}
