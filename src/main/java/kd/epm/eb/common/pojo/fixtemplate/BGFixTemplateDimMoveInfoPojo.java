/*
 * Carries a serializable record of row and column index lists plus a string-to-string map of
 * data-area range changes for a fixed template. Each collection starts empty and is replaced
 * wholesale by its setter or the full constructor, while the getters return the stored collections
 * themselves, so a caller that mutates a returned list or map changes this object.
 */
package kd.epm.eb.common.pojo.fixtemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 固定模板维度转行处理信息
 */
public class BGFixTemplateDimMoveInfoPojo implements Serializable {

    private static final long serialVersionUID = 6666778649903177224L;

    //调整行下标信息
    private List<Integer> row = new ArrayList<>(16);
    //调整列下标信息
    private List<Integer> col = new ArrayList<>(16);

    //数据区调整信息
    private Map<String, String> areaRangeChange = new HashMap<>(16);

    public List<Integer> getRow() {
        return row;
    }

    public void setRow(List<Integer> row) {
        this.row = row;
    }

    public List<Integer> getCol() {
        return col;
    }

    public void setCol(List<Integer> col) {
        this.col = col;
    }

    public Map<String, String> getAreaRangeChange() {
        return areaRangeChange;
    }

    public void setAreaRangeChange(Map<String, String> areaRangeChange) {
        this.areaRangeChange = areaRangeChange;
    }

    /**
     * Stores the given references as they are, so a null argument leaves that field null instead
     * of the empty default, and its getter then returns null.
     */
    public BGFixTemplateDimMoveInfoPojo(List<Integer> row, List<Integer> col, Map<String, String> areaRangeChange) {
        this.row = row;
        this.col = col;
        this.areaRangeChange = areaRangeChange;
    }

    /**
     * Keeps the field-initializer defaults: two empty lists and an empty map, each created with
     * initial capacity 16.
     */
    public BGFixTemplateDimMoveInfoPojo() {
    }

    @Override
    public String toString() {
        // Relies on each collection's own toString; for example, row [1, 2] prints as row=[1, 2].
        return "BGFixTemplateDimMoveInfoPojo{" +
                "row=" + row +
                ", col=" + col +
                ", areaRangeChange=" + areaRangeChange +
                '}';
    }
}
