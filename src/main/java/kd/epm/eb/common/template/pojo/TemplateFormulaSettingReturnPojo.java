/*
 * Serializable result object that wraps a TemplateFormulaSettingOpenPojo together with its own
 * formula type, localized prefix and suffix texts and a clear flag. Its fields share names with
 * those of the wrapped object but are stored separately, so setting one never updates the other.
 * Setters return this for chaining.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

public class TemplateFormulaSettingReturnPojo implements Serializable{

    private static final long serialVersionUID = -5356947124329663237L;

    /**
     * Kept by reference, so later changes to the wrapped object are visible through this one.
     */
    private TemplateFormulaSettingOpenPojo templateFormulaSettingOpenPojo;

    private String formulaType;

    private ILocaleString preText;

    private ILocaleString sufText;

    /**
     * Boolean wrapper with three states; null means it was never set, distinct from false.
     */
    private Boolean clearBoolean;


    public TemplateFormulaSettingOpenPojo getTemplateFormulaSettingOpenPojo() {
        return templateFormulaSettingOpenPojo;
    }

    /**
     * Accepts null; nothing here requires the wrapped object to be present.
     */
    public TemplateFormulaSettingReturnPojo setTemplateFormulaSettingOpenPojo(TemplateFormulaSettingOpenPojo templateFormulaSettingOpenPojo) {
        this.templateFormulaSettingOpenPojo = templateFormulaSettingOpenPojo;
        return this;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public TemplateFormulaSettingReturnPojo setFormulaType(String formulaType) {
        this.formulaType = formulaType;
        return this;
    }

    public ILocaleString getPreText() {
        return preText;
    }

    public TemplateFormulaSettingReturnPojo setPreText(ILocaleString preText) {
        this.preText = preText;
        return this;
    }

    public ILocaleString getSufText() {
        return sufText;
    }

    public TemplateFormulaSettingReturnPojo setSufText(ILocaleString sufText) {
        this.sufText = sufText;
        return this;
    }

    public Boolean getClearBoolean() {
        return clearBoolean;
    }

    public TemplateFormulaSettingReturnPojo setClearBoolean(Boolean clearBoolean) {
        this.clearBoolean = clearBoolean;
        return this;
    }
}
