/*
 * Serializable carrier for a template formula setting: a range string, a page-view flag, a
 * dimension map, an id, a formula type and localized prefix and suffix texts. Every setter returns
 * this, so a whole setting can be built in one chained expression. The getters hand back the
 * stored references; the map in particular is stored and returned as given, so changes to it are
 * shared with the caller.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class TemplateFormulaSettingOpenPojo implements Serializable {

    private static final long serialVersionUID = -875760412307074168L;

    private String rectString;

    /**
     * Wrapper type, so "never set" (null) is distinct from an explicit false.
     */
    private Boolean showEntityPageView;

    /**
     * Stored by reference; mutating the passed map later changes this object's contents.
     */
    private Map<String, String> formulaDimMap;

    /**
     * Null until setIdLong is called, because the field is a Long rather than a long.
     */
    private Long idLong;

    private String formulaType;

    /**
     * Localized text, with preText and sufText kept as separate values.
     */
    private ILocaleString preText;

    private ILocaleString sufText;


    public String getRectString() {
        return rectString;
    }

    /**
     * Returning this allows chaining, for example new
     * TemplateFormulaSettingOpenPojo().setRectString(r).setFormulaType(t).
     */
    public TemplateFormulaSettingOpenPojo setRectString(String rectString) {
        this.rectString = rectString;
        return this;
    }

    public Boolean getShowEntityPageView() {
        return showEntityPageView;
    }

    public TemplateFormulaSettingOpenPojo setShowEntityPageView(Boolean showEntityPageView) {
        this.showEntityPageView = showEntityPageView;
        return this;
    }

    public Map<String, String> getFormulaDimMap() {
        return formulaDimMap;
    }

    public TemplateFormulaSettingOpenPojo setFormulaDimMap(Map<String, String> formulaDimMap) {
        this.formulaDimMap = formulaDimMap;
        return this;
    }

    public Long getIdLong() {
        return idLong;
    }

    public TemplateFormulaSettingOpenPojo setIdLong(Long idLong) {
        this.idLong = idLong;
        return this;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public TemplateFormulaSettingOpenPojo setFormulaType(String formulaType) {
        this.formulaType = formulaType;
        return this;
    }

    public ILocaleString getPreText() {
        return preText;
    }

    public TemplateFormulaSettingOpenPojo setPreText(ILocaleString preText) {
        this.preText = preText;
        return this;
    }

    public ILocaleString getSufText() {
        return sufText;
    }

    public TemplateFormulaSettingOpenPojo setSufText(ILocaleString sufText) {
        this.sufText = sufText;
        return this;
    }
}
