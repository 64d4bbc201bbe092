/*
 * Tests TemplateProcessHelper. It opens the template, filter-dimension, system-variable and
 * read-only dialogs on a FormView, and checks the generated key names of the style panel and the
 * default style values. It saves, loads, deletes and flags style schemes per model. A template's
 * style is resolved by its style number and falls back to the model's default, and a page-cache
 * copy takes precedence. Read-only member settings are converted, stored, read and deleted, all
 * under one request context created before the tests run.
 */
package kd.epm.eb.common.helper.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.template.pojo.OpenTemplatePojo;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.SetFilterDimensionPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.base.JsonUtils;

class TemplateProcessHelperTest {

    @BeforeAll
    static void context() {
        // One batch request context for the whole class; the saves and queries below run under it.
        RequestContextCreator.createBatch("t", "a", "1001");
    }

    private static TemplateStylePojo style(String number, String name, boolean isDefault) {
        // Starts from the default style so every panel value is set, then adds a fresh id, the
        // number, the default flag and a Base64-serialised LocaleString name, the form in which
        // names are stored.
        TemplateStylePojo pojo = TemplateProcessHelper.getDefaultTemplateStylePojo();
        pojo.setIdLong(GlobalIdUtil.genGlobalLongId()).setNumberString(number).setDefaultBoolean(isDefault)
                .setNameString(SerializationUtils.serializeToBase64(new LocaleString(name)));
        return pojo;
    }

    private static boolean isDefault(Long styleId) {
        // Reads the isdefault flag straight from eb_templatestyle, without going through the
        // helper's own readers.
        return QueryServiceHelper.queryOne("eb_templatestyle", "isdefault", new QFilter("id", "=", styleId).toArray()).getBoolean("isdefault");
    }

    private static long template(long modelId, String styleNumber) {
        // Saves a bare template row tied to a model and a style number; the resolution tests find
        // the style through this number.
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("eb_templateentity");
        long id = GlobalIdUtil.genGlobalLongId();
        template.set("id", id);
        template.set("model", modelId);
        template.set("templatestylenumber", styleNumber);
        SaveServiceHelper.save(new DynamicObject[]{template});
        return id;
    }

    @Test
    void openDialogsRecordTheirParameters() {
        FormView view = new FormView("parent1");
        CloseCallBack callBack = new CloseCallBack(this, "close");
        // The template id goes in as a custom parameter, and the whole pojo is expected as JSON
        // under its class name.
        OpenTemplatePojo openPojo = new OpenTemplatePojo().setCustomParamMap(Collections.singletonMap("templateId", "42"));
        TemplateProcessHelper.open(view, openPojo, callBack);
        SetFilterDimensionPojo dims = new SetFilterDimensionPojo()
                .setDimensionNumberNameMapList(Collections.singletonList(Collections.singletonMap("Entity", "Org")))
                .setFilterDimensionNumberStringList(Collections.emptyList());
        TemplateProcessHelper.open(view, dims, callBack);
        // The same pojo is reused with a non-empty list for the system-variable dialog.
        dims.setFilterDimensionNumberStringList(Collections.singletonList("Entity"));
        TemplateProcessHelper.openSysCurVarSetting(view, dims, callBack, true);
        TemplateProcessHelper.openReadOnlySetting(view, callBack, false, Collections.singletonMap("model", 7L));

        List<FormShowParameter> shown = view.getShownForms();
        // Each open call records one show parameter on the view in call order, so indexes 0 to 3
        // match the four calls above.
        assertEquals(4, shown.size());
        FormShowParameter template = shown.get(0);
        assertEquals("eb_templateentity", template.getFormId());
        assertEquals("parent1", template.getParentPageId());
        assertEquals(ShowType.Modal, template.getOpenStyle().getShowType());
        assertSame(callBack, template.getCloseCallBack());
        assertEquals("42", template.getCustomParam("templateId"));
        assertEquals(JsonUtils.getJsonString(openPojo), template.getCustomParam(OpenTemplatePojo.class.getName()));

        FormShowParameter filter = shown.get(1);
        assertEquals("eb_setfilterdim", filter.getFormId());
        assertEquals("[{\"Entity\":\"Org\"}]", filter.getCustomParam("dimMaps"));
        // With an empty filter list only dimMaps is passed and filterDims is left out.
        assertFalse(filter.getCustomParams().containsKey("filterDims"));

        FormShowParameter sysVar = shown.get(2);
        assertEquals("eb_setsyscurvardim", sysVar.getFormId());
        assertEquals("[\"Entity\"]", sysVar.getCustomParam("sysvarDims"));
        // The flag passed to openSysCurVarSetting arrives as hasTemplateSetSysVar.
        assertEquals(Boolean.TRUE, sysVar.getCustomParam("hasTemplateSetSysVar"));

        FormShowParameter readOnly = shown.get(3);
        assertEquals("eb_dyntpl_readonlysetting", readOnly.getFormId());
        // Entries of the given map become custom parameters; with the flag false the caption is
        // the expected fixed label.
        assertEquals(7L, (Long) readOnly.getCustomParam("model"));
        assertEquals("列维只读成员设置", readOnly.getCaption());
    }

    @Test
    void stylePanelKeys() {
        List<String> keys = TemplateProcessHelper.getClickKeyStingList();
        // 108 keys, all distinct, so no two panel controls share a key; the order is fixed from
        // the three row_hori_left keys at the start to index 107.
        assertEquals(108, keys.size());
        assertEquals(108, new HashSet<>(keys).size());
        assertEquals(Arrays.asList("row_hori_left_flex_t1", "row_hori_left_flex_t2", "row_hori_left_flex_icon"), keys.subList(0, 3));
        assertEquals("tit_font_u_flex_icon", keys.get(107));
        // Keys are joined with underscores from part, direction and position, followed by "btn".
        assertEquals("col_vert_below_btn", TemplateProcessHelper.getBtnKeyString("col", "vert", "below"));
        assertEquals("cel_font_size", TemplateProcessHelper.getFontSizeKeyString("cel"));
    }

    @Test
    void defaultStyleValues() {
        TemplateStylePojo defaults = TemplateProcessHelper.getDefaultTemplateStylePojo();
        assertEquals("1", defaults.getRowPojo().getShowNameString());
        // Rows and columns share the same show-name default.
        assertEquals(defaults.getRowPojo().getShowNameString(), defaults.getColumnPojo().getShowNameString());
        assertEquals("#F3F3F5", defaults.getColumnPojo().getBackgroundColorString());
        assertEquals("#FFFFFF", defaults.getCellPojo().getInputBackgroundColorString());
        assertEquals("#D7D7D7", defaults.getCellPojo().getReadOnlyBackgroundColorString());
        assertEquals("1", defaults.getCellPojo().getEmptyRowColumnString());
        // The cell's align-and-font defaults must equal the standalone default under equals.
        assertEquals(TemplateProcessHelper.getDefaultAlignAndFontPojo(), defaults.getCellPojo().getAlignAndFontPojo());

        // set values are kept; an empty font-style set becomes null and size 0 becomes 12
        TemplateStylePojo pojo = new TemplateStylePojo();
        // Only the row part is set; setDefaultTemplateStylePojo fills the rest in place and
        // returns the same object.
        pojo.setRowPojo(new kd.epm.eb.common.template.style.RowPojo().setBackgroundColorString("#000000")
                .setAlignAndFontPojo(new AlignAndFontPojo().setHorizontalString("left").setFontStyleStringSet(new HashSet<>()).setFontSizeInteger(0)));
        assertSame(pojo, TemplateProcessHelper.setDefaultTemplateStylePojo(pojo));
        AlignAndFontPojo align = pojo.getRowPojo().getAlignAndFontPojo();
        assertEquals("#000000", pojo.getRowPojo().getBackgroundColorString());
        assertEquals("left", align.getHorizontalString());
        // The unset vertical alignment gets "mid" while the set "left" is kept.
        assertEquals("mid", align.getVerticalString());
        assertNull(align.getFontStyleStringSet());
        assertEquals(12, align.getFontSizeInteger());
    }

    @Test
    void styleSchemesSavedLoadedDeletedAndMadeDefault() {
        long modelId = GlobalIdUtil.genGlobalLongId();
        TemplateStylePojo first = style("s1", "Style 1", true);
        // The first style is flagged default, and its cell font styles are set so that the load
        // check covers a non-empty set.
        first.getCellPojo().getAlignAndFontPojo().setFontStyleStringSet(new HashSet<>(Arrays.asList("b", "u")));
        Long firstId = TemplateProcessHelper.saveTemplateStyle(modelId, first);
        // The returned id is the pojo's own id, so saving keeps the given id.
        assertEquals(first.getIdLong(), firstId);

        TemplateStylePojo loaded = TemplateProcessHelper.getByIdTemplateStylePojo(firstId);
        assertEquals("s1", loaded.getNumberString());
        // The name round-trips as the serialised locale string.
        assertEquals("Style 1", ((ILocaleString) SerializationUtils.deSerializeFromBase64(loaded.getNameString())).getLocaleValue());
        assertEquals(first.getRowPojo(), loaded.getRowPojo());
        assertEquals(first.getColumnPojo(), loaded.getColumnPojo());
        assertEquals(first.getCellPojo(), loaded.getCellPojo());
        // An unknown id, here 0, gives null.
        assertNull(TemplateProcessHelper.getByIdTemplateStylePojo(0L));
        TemplateProcessHelper.saveTemplateStyle(modelId, loaded);
        // Saving the loaded pojo again keeps it as the default.
        assertTrue(isDefault(firstId));

        Long secondId = TemplateProcessHelper.saveTemplateStyle(modelId, style("s2", "Style 2", false));
        assertEquals(2, TemplateProcessHelper.getTemplateStylePojoList(new QFilter("model", "=", modelId).toArray()).size());
        // Making the second style default clears the flag on the first, so the model keeps one
        // default.
        TemplateProcessHelper.setDefaultTemplateStyleById(secondId);
        assertTrue(isDefault(secondId));
        assertFalse(isDefault(firstId));

        TemplateProcessHelper.deleteTemplateStyle(firstId);
        assertNull(TemplateProcessHelper.getByIdTemplateStylePojo(firstId));
        // A filter that matches no rows gives null, not an empty list.
        assertNull(TemplateProcessHelper.getTemplateStylePojoList(new QFilter("id", "=", firstId).toArray()));
    }

    @Test
    void modelDefaultStyleCreatedWhenMissing() {
        long modelId = GlobalIdUtil.genGlobalLongId();
        // A null model id gives 0.
        assertEquals(0L, TemplateProcessHelper.insertDefaultTemplateStylePojo(null));
        Long createdId = TemplateProcessHelper.insertDefaultTemplateStylePojo(modelId);
        assertNotEquals(0L, createdId);
        assertTrue(isDefault(createdId));
        // A second call finds the existing default and returns its id instead of adding another.
        assertEquals(createdId, TemplateProcessHelper.insertDefaultTemplateStylePojo(modelId));
        TemplateStylePojo pojo = TemplateProcessHelper.getDefaultTemplateStylePojoByModelId(modelId);
        assertEquals(createdId, pojo.getIdLong());
        assertEquals("default", pojo.getNumberString());

        // a style numbered "default" but not flagged is flagged and used
        long otherModel = GlobalIdUtil.genGlobalLongId();
        // Saved unflagged under a separate model, so the first model's default can't interfere.
        Long oldId = TemplateProcessHelper.saveTemplateStyle(otherModel, style("default", "Old", false));
        assertEquals(oldId, TemplateProcessHelper.insertDefaultTemplateStylePojo(otherModel));
        assertTrue(isDefault(oldId));
    }

    @Test
    void styleOfTemplate() {
        long modelId = GlobalIdUtil.genGlobalLongId();
        // Before the model has a default style, an unknown template gives 0.
        assertEquals(0L, TemplateProcessHelper.getByTemplateTemplateStyleIdLong(GlobalIdUtil.genGlobalLongId(), modelId));
        Long defaultId = TemplateProcessHelper.insertDefaultTemplateStylePojo(modelId);
        Long blueId = TemplateProcessHelper.saveTemplateStyle(modelId, style("blue", "Blue", false));

        assertEquals(blueId, TemplateProcessHelper.getByTemplateTemplateStyleIdLong(template(modelId, "blue"), modelId));
        // An empty style number and a template id with no row both fall back to the model's
        // default.
        assertEquals(defaultId, TemplateProcessHelper.getByTemplateTemplateStyleIdLong(template(modelId, ""), modelId));
        assertEquals(defaultId, TemplateProcessHelper.getByTemplateTemplateStyleIdLong(GlobalIdUtil.genGlobalLongId(), modelId));
        // A style number with no matching style gives null, and so does a null template id.
        assertNull(TemplateProcessHelper.getByTemplateTemplateStyleIdLong(template(modelId, "gone"), modelId));
        assertNull(TemplateProcessHelper.getByTemplateTemplateStyleIdLong(null, modelId));
        assertEquals("blue", TemplateProcessHelper.getByTemplateIdTemplateStylePojo(template(modelId, "blue"), modelId).getNumberString());

        PageCache pageCache = new PageCache("p");
        long noStyleTemplate = template(modelId, "gone");
        // With an empty page cache the template whose style is missing resolves to the default;
        // once a style is stored under the pojo's class name, that cached style is returned
        // instead.
        assertEquals(defaultId, TemplateProcessHelper.getTemplateStylePojo(pageCache, noStyleTemplate, modelId).getIdLong());
        TemplateStylePojo cached = style("cached", "Cached", false);
        pageCache.put(TemplateStylePojo.class.getName(), JsonUtils.getJsonString(cached));
        assertEquals("cached", TemplateProcessHelper.getTemplateStylePojo(pageCache, noStyleTemplate, modelId).getNumberString());

        // A second style numbered "blue" makes the number ambiguous; the lookup throws, and its
        // message lists each match as "id,name;".
        TemplateProcessHelper.saveTemplateStyle(modelId, style("blue", "Blue again", false));
        KDBizException e = assertThrows(KDBizException.class,
                () -> TemplateProcessHelper.getByTemplateTemplateStyleIdLong(template(modelId, "blue"), modelId));
        assertTrue(e.getMessage().contains(blueId + ",Blue;"), e.getMessage());
    }

    @Test
    void readOnlyMemberSettings() {
        long modelId = GlobalIdUtil.genGlobalLongId();
        long templateId = GlobalIdUtil.genGlobalLongId();
        // The row setting carries one read-only Account member; the column setting leaves isRow
        // unset and has an empty map.
        TemplateRowColReadOnlySettingPojo row = new TemplateRowColReadOnlySettingPojo();
        row.setTemplateId(templateId);
        row.setModelId(modelId);
        row.setPartNumber("p1");
        row.setIsRow(true);
        row.setReadOnlyInfoMap(Collections.singletonMap("Account", Arrays.asList(new MemberCondition("A01", "Cash", "10"))));
        TemplateRowColReadOnlySettingPojo col = new TemplateRowColReadOnlySettingPojo();
        col.setTemplateId(templateId);
        col.setModelId(modelId);
        col.setPartNumber("p1");
        col.setReadOnlyInfoMap(Collections.emptyMap());
        // The converter gives one record per pojo; saving them is left to the caller.
        DynamicObject[] records = TemplateProcessHelper.convertReadOnlySettingsToDynamicObjects(Arrays.asList(row, col));
        assertEquals(2, records.length);
        SaveServiceHelper.save(records);

        assertEquals(2, TemplateProcessHelper.getReadOnlySettingIdsByTemplate(templateId).size());
        List<TemplateRowColReadOnlySettingPojo> read = TemplateProcessHelper.queryReadOnlySettingPojoList(templateId);
        TemplateRowColReadOnlySettingPojo readRow = read.stream().filter(TemplateRowColReadOnlySettingPojo::isRow).findFirst().get();
        assertEquals(modelId, readRow.getModelId());
        assertEquals("p1", readRow.getPartNumber());
        // The read-only map round-trips through storage, member conditions included.
        assertEquals(row.getReadOnlyInfoMap(), readRow.getReadOnlyInfoMap());
        // A null record gives an empty result.
        assertTrue(TemplateProcessHelper.getReadOnlySettingPojoFromDynObj(null).isEmpty());

        // A model id of 0 removes nothing, while the real model id removes both settings of the
        // template.
        TemplateProcessHelper.deleteReadOnlySettingById(templateId, 0L);
        assertEquals(2, TemplateProcessHelper.getReadOnlySettingIdsByTemplate(templateId).size());
        TemplateProcessHelper.deleteReadOnlySettingById(templateId, modelId);
        assertTrue(TemplateProcessHelper.getReadOnlySettingIdsByTemplate(templateId).isEmpty());

        DynamicObject bad = BusinessDataServiceHelper.newDynamicObject("eb_dyntempl_readonlymems");
        // Malformed JSON in readonlymems makes parseReadOnlyMapJson throw KDBizException.
        bad.set("readonlymems", "{not json");
        assertThrows(KDBizException.class, () -> TemplateProcessHelper.parseReadOnlyMapJson(bad));
    }
}
