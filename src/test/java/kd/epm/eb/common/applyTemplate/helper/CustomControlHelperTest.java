/*
 * Exercises CustomControlHelper's factories for form metadata, runtime controls and dynamic entity
 * properties. Each test builds one piece in isolation and asserts the settings it must carry. The
 * pieces covered are entry field aps per field type, the two preset combo columns of the business
 * plan entry, bare containers and edits bound to a model and view, and data properties for text,
 * date, combo, boolean and base data. The last test attaches a multi-select base data property to
 * either an entry or the main entity. Every test builds its own objects, so none depends on shared
 * state or call order.
 */
package kd.epm.eb.common.applyTemplate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.common.applyTemplate.constants.BussPlanEntryPresetFieldsEnum;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;

class CustomControlHelperTest {

    @Test
    void entryFieldApPerFieldType() {
        // A text field comes back locked with "new,view", unlike the check box and base data aps
        // below, which carry no lock; key and id both take the given key.
        EntryFieldAp text = CustomControlHelper.createEntryFieldAp("f1", "Amount", FieldTypeEnum.TextField);
        assertEquals("f1", text.getKey());
        assertEquals("f1", text.getId());
        assertEquals("Amount", text.getName().getLocaleValue());
        assertTrue(text.isFireUpdEvt());
        assertEquals("new,view", text.getLock());
        assertTrue(text.getField() instanceof TextField);

        // The check box sets label direction to the string "true", and its show style is expected
        // to be 2.
        EntryFieldAp check = CustomControlHelper.createEntryFieldAp("f2", "Flag", FieldTypeEnum.Boolean);
        assertNull(check.getLock());
        assertEquals("true", check.getLabelDirection());
        assertEquals(2, ((CheckBoxField) check.getField()).getShowStyle());

        // A single base data field turns off quick add and detail viewing, is required, and its
        // inner field takes the ap's key as id.
        EntryFieldAp base = CustomControlHelper.createEntryFieldAp("f3", "Org", FieldTypeEnum.BaseDataField);
        BasedataField baseField = (BasedataField) base.getField();
        assertNull(base.getLock());
        assertFalse(base.isQuickAddNew());
        assertTrue(baseField.isMustInput());
        assertFalse(baseField.isViewDetail());
        assertEquals("f3", baseField.getId());

        // The multi-select base data field is also required with quick add off, and its edit style
        // is expected to be 1.
        EntryFieldAp mul = CustomControlHelper.createEntryFieldAp("f4", "Orgs", FieldTypeEnum.MulBaseDataField);
        MulBasedataField mulField = (MulBasedataField) mul.getField();
        assertFalse(mul.isQuickAddNew());
        assertTrue(mulField.isMustInput());
        assertEquals(1, mulField.getBasedataEditStyle());
    }

    @Test
    void presetColumns() {
        // Both preset columns take the same two combo items, and the main budget column must keep
        // this very list object.
        List<ComboItem> items = Arrays.asList(new ComboItem(new LocaleString("A"), "a"), new ComboItem(new LocaleString("B"), "b"));
        String mainKey = BussPlanEntryPresetFieldsEnum.MAINBUDGETINFO.getColKey();
        EntryFieldAp main = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "Main", FieldTypeEnum.TextField, items);
        ComboField combo = (ComboField) main.getField();
        // A preset column's lock is the empty string rather than the "new,view" a plain text ap
        // gets.
        assertEquals("", main.getLock());
        assertTrue(combo.isMustInput());
        assertSame(items, combo.getItems());
        assertFalse(combo instanceof MulComboField);

        // The business plan sheet key yields a multi-select combo instead of a single one, with
        // the same empty lock.
        String sheetKey = BussPlanEntryPresetFieldsEnum.BUSINESSPLANSHEET.getColKey();
        EntryFieldAp sheet = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(sheetKey, "Sheets", FieldTypeEnum.TextField, items);
        assertTrue(sheet.getField() instanceof MulComboField);
        assertEquals("", sheet.getLock());

        // any other key, or another type, keeps the locked ap without a field
        EntryFieldAp other = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp("x", "X", FieldTypeEnum.TextField, items);
        EntryFieldAp otherType = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "X", FieldTypeEnum.Boolean, items);
        assertEquals("new,view", other.getLock());
        assertNull(other.getField());
        assertNull(otherType.getField());
    }

    @Test
    void lowLevelControlsAndEdits() {
        // A dynamic entry ap is expected to show 50 rows per page with order-and-filter set to 0.
        EntryAp entryAp = CustomControlHelper.createDynamicEntryAp("entry");
        assertEquals(50, entryAp.getPageRow());
        assertEquals(0, entryAp.getOrderAndFilter());
        FlexPanelAp panel = CustomControlHelper.createDynamicFlexPanelAp("panel");
        assertEquals("panel", panel.getKey());
        // A null third argument is accepted, and the field ap still fires update events and keeps
        // its display name.
        FieldAp fieldAp = CustomControlHelper.createDynamicFieldAp("k", "K", null);
        assertTrue(fieldAp.isFireUpdEvt());
        assertEquals("K", fieldAp.getName().getLocaleValue());
        // Passing a lock of "" in the options map ends with a null lock rather than an empty one.
        EntryFieldAp unlocked = CustomControlHelper.createDynamicEntryFieldAp("k", "K", Collections.singletonMap("lock", ""));
        assertNull(unlocked.getLock());
        assertEquals("d", CustomControlHelper.createDynamicDateField("d", "D").getKey());

        // Runtime edits are built against a view and a model, and the date edit must hold the very
        // instances passed in.
        FormView view = new FormView("page1");
        DataModel model = new DataModel(new MainEntityType("demo_form"));
        TextEdit textEdit = CustomControlHelper.createDynamicTextEdit("t", model, view);
        DateEdit dateEdit = CustomControlHelper.createDynamicDateEdit("d", model, view);
        assertEquals("t", textEdit.getKey());
        assertSame(view, dateEdit.getView());
        assertSame(model, dateEdit.getModel());
    }

    @Test
    void dynamicProperties() {
        // Dynamic text and combo properties are marked to be ignored by the database layer, and
        // the text property's alias is empty.
        TextProp text = CustomControlHelper.createDynamicTextProp("t", "Text");
        assertTrue(text.isDbIgnore());
        assertEquals("", text.getAlias());
        assertEquals("Text", text.getDisplayName().getLocaleValue());
        assertTrue(CustomControlHelper.createDynamicDateProp("d", "Date") instanceof DateProp);
        ComboProp combo = CustomControlHelper.createDynamicComboFieldProp("c", "Combo");
        assertTrue(combo.isDbIgnore());
        assertTrue(CustomControlHelper.createDynamicFieldProp("b", "B", FieldTypeEnum.Boolean) instanceof BooleanProp);
        // For the multi-select base data type the factory returns a plain FieldProp, not a
        // subclass, and leaves its name null.
        FieldProp bare = CustomControlHelper.createDynamicFieldProp("m", "M", FieldTypeEnum.MulBaseDataField);
        assertEquals(FieldProp.class, bare.getClass());
        assertNull(bare.getName());

        // A base data property gets a companion id property named key plus "_id", also ignored by
        // the database, and a complex type named after the base entity whose alias prefixes it
        // with "t_", so eb_dimensionview becomes t_eb_dimensionview.
        BasedataProp org = CustomControlHelper.createDynamicBaseDataProp("org", "eb_dimensionview");
        assertEquals("org_id", org.getRefIdPropName());
        assertTrue(org.getRefIdProp().isDbIgnore());
        assertEquals("eb_dimensionview", org.getBaseEntityId());
        assertEquals("eb_dimensionview", org.getComplexType().getName());
        assertEquals("t_eb_dimensionview", org.getComplexType().getAlias());
    }

    @Test
    void multiBaseDataF7ToEntryAndToMainEntity() {
        // The main entity holds one entry, entryentity, whose row type is demo_bill_entry; the
        // grid's key matches that entry.
        MainEntityType entity = new MainEntityType("demo_bill");
        DynamicObjectType rowType = new DynamicObjectType("demo_bill_entry");
        entity.addProperty(new EntryProp("entryentity", rowType));
        EntryGrid grid = new EntryGrid();
        grid.setKey("entryentity");

        CustomControlHelper.addMultiBaseDataF7ToMainEntity(grid, entity, "views", "eb_dimensionview");
        MulBasedataProp prop = (MulBasedataProp) rowType.getProperty("views");
        // Because the container is the entry grid, the property lands on the entry's row type and
        // not on the main entity.
        assertNull(entity.getProperty("views"));
        assertEquals("name", prop.getDisplayProp());
        assertEquals("eb_dimensionview", prop.getBaseEntityId());
        // Each selected value is a row of the collection item type, which is not ignored by the
        // database and aliased from the base entity; its fbasedataid property points at the base
        // entity and fbasedataid_id holds the id.
        DynamicObjectType itemType = prop._collectionItemPropertyType;
        assertEquals("t_eb_dimensionview", itemType.getAlias());
        assertFalse(itemType.isDbIgnore());
        assertEquals("eb_dimensionview", itemType.getExtendName());
        assertEquals("eb_dimensionview", ((BasedataProp) itemType.getProperty("fbasedataid")).getBaseEntityId());
        assertTrue(itemType.getProperties().containsKey("fbasedataid_id"));

        // on another container the property stays on the main entity, once
        Container panel = new Container();
        panel.setKey("panel");
        CustomControlHelper.addMultiBaseDataF7ToMainEntity(panel, entity, "views2", "eb_dimensionview");
        // Counting by name rather than calling getProperty catches a second copy of views2 as well
        // as a missing one.
        assertEquals(1, entity.getProperties().stream().filter(p -> "views2".equals(p.getName())).count());
    }
}
