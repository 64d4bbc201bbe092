/*
 * Gathers static helpers for budget template forms: opening modal dialogs for a template, its
 * filter dimensions, its linked page dimensions and its row or column read-only members, and
 * building the control keys of the style panel. Template styles live in eb_templatestyle records
 * whose row, column and cell settings are JSON columns. Loading parses them into TemplateStylePojo
 * and fills blanks through setDefaultTemplateStylePojo, and saving goes back through
 * templateStylePojoToDynamicObject. A template's style is looked up in the page cache first, then
 * through the style number on the template record, then the model's default style. If none is
 * found, getDefaultTemplateStylePojoByModelId first creates or flags a default for the model.
 * Read-only member settings are stored in eb_dyntempl_readonlymems as JSON maps of MemberCondition
 * lists and converted to and from TemplateRowColReadOnlySettingPojo.
 */
package kd.epm.eb.common.helper.template;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.constant.DynamicTemplateConstant;
import kd.epm.eb.common.ebcommon.common.enums.MemberDisplayTypeEnum;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.template.pojo.OpenTemplatePojo;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.CellPojo;
import kd.epm.eb.common.template.style.ColumnPojo;
import kd.epm.eb.common.template.style.EmptyRowColumnEnum;
import kd.epm.eb.common.template.style.RowPojo;
import kd.epm.eb.common.template.style.SetFilterDimensionPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.CacheUtils;
import kd.epm.eb.common.utils.base.CollUtils;
import kd.epm.eb.common.utils.base.DbUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.KdUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.base.StrUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Has only static members and constants; the public constructor holds no state, so callers use the
 * static methods directly.
 */
public class TemplateProcessHelper implements DynamicTemplateConstant {
    /**
     * Hex colour defaults. When setDefaultTemplateStylePojo finds a colour blank, F3F3F5 fills row
     * and column headers, FFFFFF fills input cells and D7D7D7 fills read-only cells.
     */
    public static final String COLOR_FFFFFF_SIGN_STRING = "#FFFFFF";
    public static final String COLOR_D7D7D7_SIGN_STRING = "#D7D7D7";
    public static final String COLOR_F3F3F5_SIGN_STRING = "#F3F3F5";
    public static final String COLOR_2391F8_SIGN_STRING = "#2391F8";
    public static final String COLOR_81D3F8_SIGN_STRING = "#81D3F8";
    public static final String COLOR_666_SIGN_STRING = "#666";
    public static final String COLOR_EFF3FD_SIGN_STRING = "#EFF3FD";
    /**
     * Font size the style defaults apply when no size is stored or the stored size is 0.
     */
    public static final int DEFAULT_FONT_INT = 12;
    /**
     * In the code shown, used only to log a failed parse of read-only member JSON before it is
     * rethrown.
     */
    private static Log log = LogFactory.getLog(TemplateProcessHelper.class);

    public TemplateProcessHelper() {
    }

    /**
     * Opens eb_templateentity as a modal child of parentView. The close callback is set only when
     * one is given, so a null callback opens the form without one. Entries of the pojo's custom
     * parameter map are copied one by one before the pojo itself is passed to
     * KdUtils.setCustomParam. A null or empty map just skips the copy.
     */
    public static void open(IFormView parentView, OpenTemplatePojo openTemplatePojo, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_templateentity");
        formShowParameter.setParentPageId(parentView.getPageId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCaption(ResManager.loadKDString("预算模板", "BgTemplateListPlugin_14", "epm-eb-formplugin", new Object[0]));
        if (closeCallBack != null) {
            formShowParameter.setCloseCallBack(closeCallBack);
        }

        Map<String, String> customParamMap = openTemplatePojo.getCustomParamMap();
        if (MapUtils.isNotEmpty(customParamMap)) {
            for (Map.Entry<String, String> entry : customParamMap.entrySet()) {
                formShowParameter.setCustomParam(entry.getKey(), entry.getValue());
            }
        }

        KdUtils.setCustomParam(formShowParameter, openTemplatePojo);
        parentView.showForm(formShowParameter);
    }

    /**
     * Builds a new insertion-ordered map on each call, so callers may change it. The order hori,
     * vert, font and the order of each value list fix the order of the keys in
     * getClickKeyStingList.
     */
    public static Map<String, List<String>> getAlignAndFontKeyMap() {
        Map<String, List<String>> keyStringMap = Maps.newLinkedHashMapWithExpectedSize(3);
        keyStringMap.put("hori", Lists.newArrayList(new String[]{"left", "mid", "right"}));
        keyStringMap.put("vert", Lists.newArrayList(new String[]{"top", "mid", "below"}));
        keyStringMap.put("font", Lists.newArrayList(new String[]{"b", "i", "u"}));
        return keyStringMap;
    }

    /**
     * Collects the clickable control keys of the style panel. For each area (row, col, cel, tit),
     * each group of getAlignAndFontKeyMap and each option in that group, it adds three keys: t1,
     * t2 and icon.
     */
    public static List<String> getClickKeyStingList() {
        List<String> firstKeyStringList = Lists.newArrayList(new String[]{"row", "col", "cel", "tit"});
        // The capacity matches the exact count: 4 areas times 9 options (3 groups of 3) times 3
        // keys gives 108.
        List<String> keyStringList = new ArrayList(108);

        for (String firstKeyString : firstKeyStringList) {
            // getAlignAndFontKeyMap is rebuilt on every pass of the outer loop, four times in all.
            for (Map.Entry<String, List<String>> entry : getAlignAndFontKeyMap().entrySet()) {
                String secondKeyString = entry.getKey();

                for (String thirdKeyString : entry.getValue()) {
                    keyStringList.add(getFlexT1KeyString(firstKeyString, secondKeyString, thirdKeyString));
                    keyStringList.add(getFlexT2KeyString(firstKeyString, secondKeyString, thirdKeyString));
                    keyStringList.add(getFlexIconKeyString(firstKeyString, secondKeyString, thirdKeyString));
                }
            }
        }

        return keyStringList;
    }

    /**
     * The key builders below pass StrUtils.format a pattern with one {} per argument, in the order
     * first, second, third. The t1, t2 and icon forms feed getClickKeyStingList; the btn and
     * font-size forms are not part of that list.
     */
    public static String getKeyString(String flexKeyTemplateString, Object... argObjectArray) {
        return StrUtils.format(flexKeyTemplateString, argObjectArray);
    }

    public static String getFlexT1KeyString(String firstKeyString, String secondKeyString, String thirdKeyString) {
        return getKeyString("{}_{}_{}_flex_t1", firstKeyString, secondKeyString, thirdKeyString);
    }

    public static String getFlexT2KeyString(String firstKeyString, String secondKeyString, String thirdKeyString) {
        return getKeyString("{}_{}_{}_flex_t2", firstKeyString, secondKeyString, thirdKeyString);
    }

    public static String getFlexIconKeyString(String firstKeyString, String secondKeyString, String thirdKeyString) {
        return getKeyString("{}_{}_{}_flex_icon", firstKeyString, secondKeyString, thirdKeyString);
    }

    public static String getBtnKeyString(String firstKeyString, String secondKeyString, String thirdKeyString) {
        return getKeyString("{}_{}_{}_btn", firstKeyString, secondKeyString, thirdKeyString);
    }

    public static String getFontSizeKeyString(String firstKeyString) {
        return getKeyString("{}_font_size", firstKeyString);
    }

    /**
     * The default alignment is centred both ways, has no bold, italic or underline (a null set)
     * and uses size 12. A new object is made on each call, so each area gets its own copy.
     */
    public static AlignAndFontPojo getDefaultAlignAndFontPojo() {
        AlignAndFontPojo alignAndFontPojo = new AlignAndFontPojo();
        alignAndFontPojo.setHorizontalString("mid");
        alignAndFontPojo.setVerticalString("mid");
        alignAndFontPojo.setFontStyleStringSet(null);
        alignAndFontPojo.setFontSizeInteger(DEFAULT_FONT_INT);
        return alignAndFontPojo;
    }

    /**
     * Starts from an empty style, so the result has new row, column and cell parts with every
     * default filled in.
     */
    public static TemplateStylePojo getDefaultTemplateStylePojo() {
        return setDefaultTemplateStylePojo(new TemplateStylePojo());
    }

    /**
     * Fills only what is missing, in place, and returns the same object. Null row, column or cell
     * parts are created, and blank strings get defaults. An existing alignment object is completed
     * field by field, not replaced, so values already set are kept.
     */
    public static TemplateStylePojo setDefaultTemplateStylePojo(TemplateStylePojo templateStylePojo) {
        RowPojo rowPojo = templateStylePojo.getRowPojo();
        if (rowPojo == null) {
            rowPojo = new RowPojo();
            templateStylePojo.setRowPojo(rowPojo);
        }

        if (StringUtils.isBlank(rowPojo.getShowNameString())) {
            // The show-name default is the index of MemberDisplayTypeEnum.NAME, turned into a
            // string by ObjUtils.getString.
            rowPojo.setShowNameString(ObjUtils.getString(MemberDisplayTypeEnum.NAME.getIndex()));
        }

        if (StringUtils.isBlank(rowPojo.getBackgroundColorString())) {
            rowPojo.setBackgroundColorString(COLOR_F3F3F5_SIGN_STRING);
        }

        AlignAndFontPojo rowAlignAndFontPojo = rowPojo.getAlignAndFontPojo();
        if (rowAlignAndFontPojo == null) {
            rowAlignAndFontPojo = getDefaultAlignAndFontPojo();
            rowPojo.setAlignAndFontPojo(rowAlignAndFontPojo);
        } else {
            setDefaultAlignAndFontPojo(rowAlignAndFontPojo);
        }

        ColumnPojo columnPojo = templateStylePojo.getColumnPojo();
        if (columnPojo == null) {
            columnPojo = new ColumnPojo();
            templateStylePojo.setColumnPojo(columnPojo);
        }

        if (StringUtils.isBlank(columnPojo.getShowNameString())) {
            columnPojo.setShowNameString(ObjUtils.getString(MemberDisplayTypeEnum.NAME.getIndex()));
        }

        if (StringUtils.isBlank(columnPojo.getBackgroundColorString())) {
            columnPojo.setBackgroundColorString(COLOR_F3F3F5_SIGN_STRING);
        }

        AlignAndFontPojo columnAlignAndFontPojo = columnPojo.getAlignAndFontPojo();
        if (columnAlignAndFontPojo == null) {
            columnAlignAndFontPojo = getDefaultAlignAndFontPojo();
            columnPojo.setAlignAndFontPojo(columnAlignAndFontPojo);
        } else {
            setDefaultAlignAndFontPojo(columnAlignAndFontPojo);
        }

        CellPojo cellPojo = templateStylePojo.getCellPojo();
        if (cellPojo == null) {
            cellPojo = new CellPojo();
            templateStylePojo.setCellPojo(cellPojo);
        }

        // Cells carry two colours: white for input cells and grey D7D7D7 for read-only cells.
        if (StringUtils.isBlank(cellPojo.getInputBackgroundColorString())) {
            cellPojo.setInputBackgroundColorString(COLOR_FFFFFF_SIGN_STRING);
        }

        if (StringUtils.isBlank(cellPojo.getReadOnlyBackgroundColorString())) {
            cellPojo.setReadOnlyBackgroundColorString(COLOR_D7D7D7_SIGN_STRING);
        }

        AlignAndFontPojo cellAlignAndFontPojo = cellPojo.getAlignAndFontPojo();
        if (cellAlignAndFontPojo == null) {
            cellAlignAndFontPojo = getDefaultAlignAndFontPojo();
            cellPojo.setAlignAndFontPojo(cellAlignAndFontPojo);
        } else {
            setDefaultAlignAndFontPojo(cellAlignAndFontPojo);
        }

        // With no stored choice, the empty-row-column setting defaults to
        // EmptyRowColumnEnum.SHOW_EMPTY_ALL.
        if (StringUtils.isBlank(cellPojo.getEmptyRowColumnString())) {
            cellPojo.setEmptyRowColumnString(EmptyRowColumnEnum.SHOW_EMPTY_ALL.getValueString());
        }

        return templateStylePojo;
    }

    /**
     * Applies the same defaults as getDefaultAlignAndFontPojo, one field at a time. An empty font
     * style set becomes null, so after this step null is the only form of "no font style". A font
     * size of 0 counts as unset and becomes 12.
     */
    private static void setDefaultAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        if (StringUtils.isBlank(alignAndFontPojo.getHorizontalString())) {
            alignAndFontPojo.setHorizontalString("mid");
        }

        if (StringUtils.isBlank(alignAndFontPojo.getVerticalString())) {
            alignAndFontPojo.setVerticalString("mid");
        }

        if (CollectionUtils.isEmpty(alignAndFontPojo.getFontStyleStringSet())) {
            alignAndFontPojo.setFontStyleStringSet(null);
        }

        if (alignAndFontPojo.getFontSizeInteger() == null || alignAndFontPojo.getFontSizeInteger() == 0) {
            alignAndFontPojo.setFontSizeInteger(DEFAULT_FONT_INT);
        }

    }

    /**
     * Opens eb_setfilterdim modally. dimMaps, the JSON list of dimension number/name maps, is
     * always passed. filterDims is added only when some filter dimensions are already chosen, so
     * the dialog gets no key rather than an empty list. The close callback is set even when it is
     * null.
     */
    public static void open(IFormView view, SetFilterDimensionPojo setFilterDimensionPojo, CloseCallBack closeCallBack) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setFormId("eb_setfilterdim");
        showParam.setCaption(ResManager.loadKDString("设置过滤维度", "DynamicTemplateProcess_21", "epm-eb-formplugin", new Object[0]));
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("dimMaps", SerializationUtils.toJsonString(setFilterDimensionPojo.getDimensionNumberNameMapList()));
        if (CollectionUtils.isNotEmpty(setFilterDimensionPojo.getFilterDimensionNumberStringList())) {
            params.put("filterDims", SerializationUtils.toJsonString(setFilterDimensionPojo.getFilterDimensionNumberStringList()));
        }

        showParam.setCustomParams(params);
        showParam.setCloseCallBack(closeCallBack);
        view.showForm(showParam);
    }

    /**
     * Works like the filter-dimension dialog but opens eb_setsyscurvardim. The chosen dimensions
     * go under sysvarDims, and hasTemplateSetSysVar is always passed as a boolean.
     */
    public static void openSysCurVarSetting(IFormView view, SetFilterDimensionPojo setFilterDimensionPojo, CloseCallBack closeCallBack, boolean hasTemplateSetSysVar) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setFormId("eb_setsyscurvardim");
        showParam.setCaption(ResManager.loadKDString("设置联动页面维", "TemplateProcessHelper_1", "epm-eb-common", new Object[0]));
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("dimMaps", SerializationUtils.toJsonString(setFilterDimensionPojo.getDimensionNumberNameMapList()));
        if (CollectionUtils.isNotEmpty(setFilterDimensionPojo.getFilterDimensionNumberStringList())) {
            params.put("sysvarDims", SerializationUtils.toJsonString(setFilterDimensionPojo.getFilterDimensionNumberStringList()));
        }

        params.put("hasTemplateSetSysVar", hasTemplateSetSysVar);
        showParam.setCustomParams(params);
        showParam.setCloseCallBack(closeCallBack);
        view.showForm(showParam);
    }

    /**
     * params is handed to the form as given; isRow only picks the caption, row or column read-only
     * members.
     */
    public static void openReadOnlySetting(IFormView view, CloseCallBack closeCallBack, boolean isRow, Map params) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setFormId("eb_dyntpl_readonlysetting");
        showParam.setCustomParams(params);
        if (isRow) {
            showParam.setCaption(ResManager.loadKDString("行维只读成员设置", "TemplateProcessHelper_3", "epm-eb-common", new Object[0]));
        } else {
            showParam.setCaption(ResManager.loadKDString("列维只读成员设置", "TemplateProcessHelper_4", "epm-eb-common", new Object[0]));
        }

        showParam.setCloseCallBack(closeCallBack);
        view.showForm(showParam);
    }

    /**
     * Maps a style pojo onto a new eb_templatestyle object without saving it. The pojo carries the
     * name as Base64 of a serialized locale string, and it is decoded back here, the reverse of
     * getTemplateStylePojoList. Row, column and cell parts are written as JSON only when present,
     * so a null part leaves its column unset. The model is not set here; saveTemplateStyle adds
     * it.
     */
    public static DynamicObject templateStylePojoToDynamicObject(TemplateStylePojo templateStylePojo) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templatestyle");
        dynamicObject.set("id", templateStylePojo.getIdLong());
        ILocaleString nameLocaleString = SerializationUtils.deSerializeFromBase64(templateStylePojo.getNameString());
        dynamicObject.set("name", nameLocaleString);
        dynamicObject.set("number", templateStylePojo.getNumberString());
        dynamicObject.set("isdefault", templateStylePojo.getDefaultBoolean());
        RowPojo rowPojo = templateStylePojo.getRowPojo();
        if (rowPojo != null) {
            dynamicObject.set("rowjson", JsonUtils.getJsonString(rowPojo));
        }

        ColumnPojo columnPojo = templateStylePojo.getColumnPojo();
        if (columnPojo != null) {
            dynamicObject.set("coljson", JsonUtils.getJsonString(columnPojo));
        }

        CellPojo cellPojo = templateStylePojo.getCellPojo();
        if (cellPojo != null) {
            dynamicObject.set("celjson", JsonUtils.getJsonString(cellPojo));
        }

        return dynamicObject;
    }

    /**
     * Returns null, not an empty list, when no record matches. The model is not read into the
     * pojos. Every pojo gets its missing parts filled with defaults, so the row,
     * column and cell pojos are never null on return.
     */
    public static List<TemplateStylePojo> getTemplateStylePojoList(QFilter[] filterArray) {
        List<String> ormFieldNameStringList = new ArrayList(16);
        ormFieldNameStringList.add("id");
        ormFieldNameStringList.add("model");
        ormFieldNameStringList.add("name");
        ormFieldNameStringList.add("number");
        ormFieldNameStringList.add("isdefault");
        ormFieldNameStringList.add("rowjson");
        ormFieldNameStringList.add("coljson");
        ormFieldNameStringList.add("celjson");
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load("eb_templatestyle", String.join(",", ormFieldNameStringList), filterArray);
        if (dynamicObjectArray != null && dynamicObjectArray.length != 0) {
            List<TemplateStylePojo> templateStylePojoList = new ArrayList(dynamicObjectArray.length);

            for (DynamicObject dynamicObject : dynamicObjectArray) {
                TemplateStylePojo templateStylePojo = new TemplateStylePojo();
                templateStylePojoList.add(templateStylePojo);
                templateStylePojo.setIdLong(dynamicObject.getLong("id"));
                // The whole locale string is serialized to Base64, not one language's text, so
                // templateStylePojoToDynamicObject can restore it unchanged.
                String nameBase64String = SerializationUtils.serializeToBase64(dynamicObject.getLocaleString("name"));
                templateStylePojo.setNameString(nameBase64String);
                templateStylePojo.setNumberString(dynamicObject.getString("number"));
                templateStylePojo.setDefaultBoolean(dynamicObject.getBoolean("isdefault"));
                String rowJsonString = dynamicObject.getString("rowjson");
                // Blank JSON leaves the part null at this point; setDefaultTemplateStylePojo below
                // then creates it with defaults.
                if (StringUtils.isNotBlank(rowJsonString)) {
                    templateStylePojo.setRowPojo(JsonUtils.readValue(rowJsonString, RowPojo.class));
                }

                String colJsonString = dynamicObject.getString("coljson");
                if (StringUtils.isNotBlank(colJsonString)) {
                    templateStylePojo.setColumnPojo(JsonUtils.readValue(colJsonString, ColumnPojo.class));
                }

                String celJsonString = dynamicObject.getString("celjson");
                if (StringUtils.isNotBlank(celJsonString)) {
                    templateStylePojo.setCellPojo(JsonUtils.readValue(celJsonString, CellPojo.class));
                }

                setDefaultTemplateStylePojo(templateStylePojo);
            }

            return templateStylePojoList;
        } else {
            return null;
        }
    }

    /**
     * A null or zero id returns null without a query. Otherwise it returns the first match by id,
     * or null when no record exists.
     */
    public static TemplateStylePojo getByIdTemplateStylePojo(Long templateStyleIdLong) {
        if (ObjUtils.nullOrZero(templateStyleIdLong)) {
            return null;
        } else {
            QFilter[] filterArray = (new QFilter("id", "=", templateStyleIdLong)).toArray();
            List<TemplateStylePojo> templateStylePojoList = getTemplateStylePojoList(filterArray);
            return templateStylePojoList != null && CollectionUtils.isNotEmpty(templateStylePojoList) ? templateStylePojoList.get(0) : null;
        }
    }

    /**
     * Called by saveTemplateStyle inside its transaction, before the replacement record is saved.
     */
    public static void deleteTemplateStyle(Long templateStyleIdLong) {
        DeleteServiceHelper.delete("eb_templatestyle", CollUtils.getArray(new QFilter[]{new QFilter("id", "=", templateStyleIdLong)}));
    }

    /**
     * Finds the style id for a template; a null or zero template id gives null. If the template is
     * not found or has a blank style number, it falls back to the default style of modelId, which
     * is 0L when the model has none. Otherwise the style is looked up by number within the model
     * stored on the template record, not modelId.
     */
    public static Long getByTemplateTemplateStyleIdLong(Long templateIdLong, Long modelId) {
        if (ObjUtils.nullOrZero(templateIdLong)) {
            return null;
        } else {
            QFilter[] filterArray = (new QFilter("id", "=", templateIdLong)).toArray();
            String selectFieldString = String.join(",", "model", "templatestylenumber");
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_templateentity", selectFieldString, filterArray);
            if (dynamicObject == null) {
                return queryDefaultByModelId(modelId);
            } else {
                String templateStyleNumberString = dynamicObject.getString("templatestylenumber");
                if (StringUtils.isBlank(templateStyleNumberString)) {
                    return queryDefaultByModelId(modelId);
                } else {
                    QFilter qFilter = new QFilter("model", "=", dynamicObject.getLong("model"));
                    qFilter.and(new QFilter("number", "=", templateStyleNumberString));
                    // Style numbers are matched within one model, so more than one hit means
                    // duplicate numbers. No hit gives null, and exactly one hit gives its id.
                    DynamicObjectCollection templateStyleDynamicObjectCollection = QueryServiceHelper.query("eb_templatestyle", String.join(",", "id", "name"), qFilter.toArray());
                    if (templateStyleDynamicObjectCollection != null && !templateStyleDynamicObjectCollection.isEmpty()) {
                        DynamicObject templateStyleDynamicObject = templateStyleDynamicObjectCollection.get(0);
                        if (templateStyleDynamicObjectCollection.size() > 1) {
                            // Lists each duplicate as id,name followed by a semicolon. For
                            // example, two records give "11,Blue;12,Red;", and the message asks
                            // the user to delete the duplicates.
                            String messageString = templateStyleDynamicObjectCollection.stream().map((item) -> {
                                return String.join(",", item.getString("id"), item.getString("name"));
                            }).collect(Collectors.joining(";", "", ";"));
                            throw new KDBizException(ResManager.loadResFormat("样式方案编码重复，请删除重复的样式方案:%1", "TemplateService_1", "epm-eb-formplugin", new Object[]{messageString}));
                        } else {
                            return templateStyleDynamicObject.getLong("id");
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    @Nullable
    private static Long queryDefaultByModelId(Long modelId) {
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("isdefault", "=", Boolean.TRUE));
        DynamicObject defaultStyle = QueryServiceHelper.queryOne("eb_templatestyle", "id", qFilter.toArray());
        return defaultStyle != null ? defaultStyle.getLong("id") : 0L;
    }

    /**
     * Makes the given style the default of its model. A null or zero id, an unknown id, or a style
     * already flagged default leaves everything unchanged. The query for current defaults cannot
     * return the target itself, because its stored flag is still false.
     */
    public static void setDefaultTemplateStyleById(Long templateStyleIdLong) {
        if (!ObjUtils.nullOrZero(templateStyleIdLong)) {
            QFilter qFilter = new QFilter("id", "=", templateStyleIdLong);
            StringJoiner selectFields = new StringJoiner(",");
            selectFields.add("id");
            selectFields.add("isdefault");
            selectFields.add("model");
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("eb_templatestyle", selectFields.toString(), qFilter.toArray());
            if (dynamicObject == null) {
                return;
            }

            boolean isDefault = dynamicObject.getBoolean("isdefault");
            if (!isDefault) {
                // model.id reads the id of the loaded model reference.
                QFilter modelDefaultFilter = new QFilter("model", "=", dynamicObject.getLong("model.id"));
                modelDefaultFilter.and("isdefault", "=", Boolean.TRUE);
                DynamicObject[] previousDefaults = BusinessDataServiceHelper.load("eb_templatestyle", selectFields.toString(), modelDefaultFilter.toArray());
                dynamicObject.set("isdefault", Boolean.TRUE);
                if (previousDefaults != null && previousDefaults.length != 0) {
                    // Clear the flag on the previous defaults of this model and save them together with the new one
                    for (DynamicObject dynObj : previousDefaults) {
                        dynObj.set("isdefault", Boolean.FALSE);
                    }

                    // The target goes first, then every cleared default, so one update call writes
                    // the whole switch. For example, two old defaults give an array of three.
                    DynamicObject[] dynamicObjectArray = new DynamicObject[previousDefaults.length + 1];
                    dynamicObjectArray[0] = dynamicObject;
                    System.arraycopy(previousDefaults, 0, dynamicObjectArray, 1, previousDefaults.length);
                    SaveServiceHelper.update(dynamicObjectArray);
                } else {
                    SaveServiceHelper.update(dynamicObject);
                }
            }

        }
    }

    /**
     * A null model gives null. Otherwise insertDefaultTemplateStylePojo first ensures the model
     * has a default style and returns its id, which is then passed on to
     * getByTemplateIdTemplateStylePojo.
     */
    public static TemplateStylePojo getDefaultTemplateStylePojoByModelId(Long modelIdLong) {
        if (IDUtils.isNull(modelIdLong)) {
            return null;
        } else {
            Long templateStyleId = insertDefaultTemplateStylePojo(modelIdLong);
            return getByTemplateIdTemplateStylePojo(templateStyleId, modelIdLong);
        }
    }

    /**
     * Returns the model's default style id, in three steps: first, an existing isdefault style.
     * Failing that, a style numbered default gets the flag and is saved. Failing both, a new style
     * with all defaults, a new global id, number default and a localized name is saved through
     * saveTemplateStyle. A null model gives 0L.
     */
    public static Long insertDefaultTemplateStylePojo(Long modelIdLong) {
        if (IDUtils.isNull(modelIdLong)) {
            return 0L;
        } else {
            QFilter qFilter = new QFilter("model", "=", modelIdLong);
            qFilter.and("isdefault", "=", Boolean.TRUE);
            DynamicObject defaultTemplateStyle = QueryServiceHelper.queryOne("eb_templatestyle", "id", qFilter.toArray());
            if (defaultTemplateStyle != null) {
                return defaultTemplateStyle.getLong("id");
            } else {
                qFilter = new QFilter("model", "=", modelIdLong);
                qFilter.and("number", "=", "default");
                DynamicObject defaultTemplateStyle_old = BusinessDataServiceHelper.loadSingle("eb_templatestyle", "id, isdefault", qFilter.toArray());
                if (defaultTemplateStyle_old != null) {
                    defaultTemplateStyle_old.set("isdefault", Boolean.TRUE);
                    SaveServiceHelper.update(defaultTemplateStyle_old);
                    return defaultTemplateStyle_old.getLong("id");
                } else {
                    TemplateStylePojo templateStylePojo = getDefaultTemplateStylePojo();
                    templateStylePojo.setIdLong(GlobalIdUtil.genGlobalLongId());
                    templateStylePojo.setNumberString("default");
                    LocaleString nameLocaleString = new LocaleString(ResManager.loadKDString("默认样式", "TemplateService_2", "epm-eb-formplugin", new Object[0]));
                    // The name is stored in the same Base64 serialized form that
                    // getTemplateStylePojoList produces.
                    templateStylePojo.setNameString(SerializationUtils.serializeToBase64(nameLocaleString));
                    templateStylePojo.setDefaultBoolean(Boolean.TRUE);
                    return saveTemplateStyle(modelIdLong, templateStylePojo);
                }
            }
        }
    }

    /**
     * Saves the pojo as a style of modelIdLong, and sets the creator and modifier fields before
     * writing.
     */
    public static Long saveTemplateStyle(final Long modelIdLong, final TemplateStylePojo templateStylePojo) {
        final DynamicObject dynamicObject = templateStylePojoToDynamicObject(templateStylePojo);
        dynamicObject.set("model", modelIdLong);
        KdUtils.updateCreaterAndModifier(dynamicObject);
        // Replace any existing record with the same id in one transaction
        DbUtils.txHandle(() -> {
            deleteTemplateStyle(templateStylePojo.getIdLong());
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        });
        // Checks the database after the transaction: the id is returned only when the record is
        // found there, otherwise 0L.
        boolean exists = QueryServiceHelper.exists("eb_templatestyle", new QFilter[]{new QFilter("id", "=", templateStylePojo.getIdLong())});
        return exists ? dynamicObject.getLong("id") : 0L;
    }

    /**
     * A null or zero template id gives null. Otherwise the style id comes from
     * getByTemplateTemplateStyleIdLong; when that id is null or 0, getByIdTemplateStylePojo
     * returns null as well.
     */
    public static TemplateStylePojo getByTemplateIdTemplateStylePojo(Long templateIdLong, Long modelId) {
        if (ObjUtils.nullOrZero(templateIdLong)) {
            return null;
        } else {
            Long templateStyleIdLong = getByTemplateTemplateStyleIdLong(templateIdLong, modelId);
            return ObjUtils.nullOrZero(templateIdLong) ? null : getByIdTemplateStylePojo(templateStyleIdLong);
        }
    }

    /**
     * Returns a style already held in the page cache when there is one. Otherwise it resolves the
     * template's style, then falls back to the model default. This method reads the cache but does
     * not store what it loads.
     */
    public static TemplateStylePojo getTemplateStylePojo(IPageCache pageCache, Long templateIdLong, Long modelId) {
        TemplateStylePojo templateStylePojo = CacheUtils.get(pageCache, TemplateStylePojo.class);
        if (templateStylePojo != null) {
            return templateStylePojo;
        } else {
            templateStylePojo = getByTemplateIdTemplateStylePojo(templateIdLong, modelId);
            return templateStylePojo != null ? templateStylePojo : getDefaultTemplateStylePojoByModelId(modelId);
        }
    }

    /**
     * Returns only the ids of the template's read-only settings, or an immutable empty list when
     * there are none.
     */
    public static List<Long> getReadOnlySettingIdsByTemplate(Long templateIdLong) {
        QFilter qFilter = new QFilter("template", "=", templateIdLong);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("eb_dyntempl_readonlymems", "id", qFilter.toArray());
        return CollectionUtils.isNotEmpty(dynamicObjects) ? dynamicObjects.stream().map((o) -> {
            return o.getLong("id");
        }).collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * Selects the five fields that getReadOnlySettingPojoFromDynObj reads, giving one pojo per
     * record.
     */
    public static List<TemplateRowColReadOnlySettingPojo> queryReadOnlySettingPojoList(Long templateIdLong) {
        QFilter qFilter = new QFilter("template", "=", templateIdLong);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("eb_dyntempl_readonlymems", "template, model, isrow, partition, readonlymems", qFilter.toArray());
        return getReadOnlySettingPojoFromDynObj(dynamicObjects);
    }

    /**
     * Always returns a new mutable list, empty for a null or empty collection. Each record's
     * readonlymems JSON goes through parseReadOnlyMapJson, so one record that fails to parse stops
     * the whole conversion with a KDBizException.
     */
    public static List<TemplateRowColReadOnlySettingPojo> getReadOnlySettingPojoFromDynObj(DynamicObjectCollection dynamicObjects) {
        List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList = new ArrayList(16);
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                TemplateRowColReadOnlySettingPojo pojo = new TemplateRowColReadOnlySettingPojo();
                pojo.setTemplateId(dynamicObject.getLong("template"));
                pojo.setModelId(dynamicObject.getLong("model"));
                pojo.setPartNumber(dynamicObject.getString("partition"));
                pojo.setIsRow(dynamicObject.getBoolean("isrow"));
                pojo.setReadOnlyInfoMap(parseReadOnlyMapJson(dynamicObject));
                readOnlySettingPojoList.add(pojo);
            }

            return readOnlySettingPojoList;
        } else {
            return readOnlySettingPojoList;
        }
    }

    /**
     * Builds unsaved records in list order, one per pojo, with no id set. The read-only map is
     * written as JSON to readonlymems, the form parseReadOnlyMapJson reads back. A null list
     * throws NullPointerException.
     */
    public static DynamicObject[] convertReadOnlySettingsToDynamicObjects(List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList) {
        DynamicObject[] dynamicObjects = new DynamicObject[readOnlySettingPojoList.size()];

        for(int i = 0; i < readOnlySettingPojoList.size(); ++i) {
            TemplateRowColReadOnlySettingPojo pojo = readOnlySettingPojoList.get(i);
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_dyntempl_readonlymems");
            dynamicObject.set("template", pojo.getTemplateId());
            dynamicObject.set("model", pojo.getModelId());
            dynamicObject.set("partition", pojo.getPartNumber());
            dynamicObject.set("isrow", pojo.isRow());
            Map<String, List<MemberCondition>> readOnlyInfoMap = pojo.getReadOnlyInfoMap();
            dynamicObject.set("readonlymems", SerializationUtils.toJsonString(readOnlyInfoMap));
            dynamicObjects[i] = dynamicObject;
        }

        return dynamicObjects;
    }

    /**
     * Removes every read-only setting of the template within the model. Nothing is deleted unless
     * IDUtils.isNull is false for both ids.
     */
    public static void deleteReadOnlySettingById(Long templateIdLong, Long modelIdLong) {
        if (!IDUtils.isNull(templateIdLong) && !IDUtils.isNull(modelIdLong)) {
            QFilter qFilter = new QFilter("model", "=", modelIdLong);
            qFilter.and("template", "=", templateIdLong);
            DeleteServiceHelper.delete("eb_dyntempl_readonlymems", qFilter.toArray());
        }
    }

    /**
     * Parses readonlymems into a map from key to MemberCondition lists, using the ObjectMapper
     * from SerializationUtils.getObjectMapper2. A JSON error is logged and rethrown as
     * KDBizException with the same localized message; the caught exception is not attached.
     */
    public static Map<String, List<MemberCondition>> parseReadOnlyMapJson(DynamicObject dynamicObject) {
        try {
            ObjectMapper objectMapper2 = SerializationUtils.getObjectMapper2();
            return objectMapper2.readValue(dynamicObject.getString("readonlymems"), new TypeReference<Map<String, List<MemberCondition>>>() {
            });
        } catch (JsonProcessingException e) {
            log.error(ResManager.loadKDString("解析行列维只读维度成员json时出错", "TemplateProcessHelper_2", "epm-eb-common", new Object[0]));
            throw new KDBizException(ResManager.loadKDString("解析行列维只读维度成员json时出错", "TemplateProcessHelper_2", "epm-eb-common", new Object[0]));
        }
    }
}
