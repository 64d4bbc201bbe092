/*
 * Serializable holder for a read-only setting on a template's rows or columns: the template and
 * model ids, a part number, a row flag, and a map from a string key to lists of MemberCondition
 * entries. The setters return void, unlike the chained setters of the formula pojos, and toString
 * renders every field for logging.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.f7.MemberCondition;

/**
 * 行列只读保存实体
 */
public class TemplateRowColReadOnlySettingPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long templateId;
    private Long modelId;
    private String partNumber;
    /**
     * Primitive flag, so an instance never given a value reads as false rather than null.
     */
    private boolean isRow;
    /**
     * Stored and returned as given, with no copy, so the caller and this object share one map.
     */
    private Map<String, List<MemberCondition>> readOnlyInfoMap;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public boolean isRow() {
        return isRow;
    }

    public void setIsRow(boolean isRow) {
        this.isRow = isRow;
    }

    public Map<String, List<MemberCondition>> getReadOnlyInfoMap() {
        return readOnlyInfoMap;
    }

    public void setReadOnlyInfoMap(Map<String, List<MemberCondition>> readOnlyInfoMap) {
        this.readOnlyInfoMap = readOnlyInfoMap;
    }

    @Override
    public String toString() {
        // The map is printed through its own toString, so large condition lists make this output
        // long.
        return "TemplateRowColReadOnlySettingPojo{" +
                "templateId=" + templateId +
                ", modelId=" + modelId +
                ", partNumber='" + partNumber + '\'' +
                ", isRow=" + isRow +
                ", readOnlyInfoMap=" + readOnlyInfoMap +
                '}';
    }
}
