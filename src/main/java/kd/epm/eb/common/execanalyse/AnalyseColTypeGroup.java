/*
 * Sorts the column keys of an analysis result into kinds (data, formula, pre-formula, balance,
 * def, numeric and other) and keeps two lookups beside them: formula key to column id, and column
 * key to member number. Callers fill it through the add methods and read back the live
 * collections, so keys added later also appear in lists already handed out. Only balance columns
 * are de-duplicated, and control columns hang off a balance column.
 */
package kd.epm.eb.common.execanalyse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyseColTypeGroup{

    private final List<String> dataCols = new ArrayList<>(16);
    private final List<String> formulaCols = new ArrayList<>(16);
    private final List<String> preFormulaCols = new ArrayList<>(16);
    private final List<String> balanceCols = new ArrayList<>(16);
    private final List<String> defCols = new ArrayList<>(16);
    /**
     * Maps a balance column key to a map of column-setting number to control column key.
     */
    private final Map<String, Map<String, String>> controlCols = new HashMap<>(16);
    private final List<String> otherCols = new ArrayList<>(16);

    private final Map<String, Long> formulaMap = new HashMap<>(16);
    private final Map<String, String> colMemberMap = new HashMap<>(16);
    // 纯数值型指标（标准取数 多属性）
    private final List<String> numCols = new ArrayList<>(16);

    public AnalyseColTypeGroup() {

    }

    public void addDataCol(String dataCol) {
        this.dataCols.add(dataCol);
    }

    public List<String> getDataCols() {
        return dataCols;
    }

    public void addFormulaCol(String formulaCol) {
        this.formulaCols.add(formulaCol);
    }

    public List<String> getFormulaCols() {
        return formulaCols;
    }

    public void addPreFormulaCol(String preFormulaCol) {
        this.preFormulaCols.add(preFormulaCol);
    }

    public List<String> getPreFormulaCols() {
        return preFormulaCols;
    }

    /**
     * A linear contains check keeps each balance column once, in first-insertion order. The other
     * add methods accept duplicates.
     */
    public void addBalanceCol(String balanceCol) {
        if (!balanceCols.contains(balanceCol)) {
            this.balanceCols.add(balanceCol);
        }
    }

    public List<String> getBalanceCols() {
        return balanceCols;
    }

    public void addOtherCol(String otherCol) {
        this.otherCols.add(otherCol);
    }

    public List<String> getOtherCols() {
        return otherCols;
    }

    public List<String> getDefCols() {
        return defCols;
    }

    public void addDefCols(String defCol) {
        defCols.add(defCol);
    }

    /**
     * A repeated formula key replaces the earlier column id, and addColMember behaves the same
     * way.
     */
    public void addFormulaInfo(String formulaKey, Long colId){
        this.formulaMap.put(formulaKey, colId);
    }

    public Map<String, Long> getFormulaMap() {
        return formulaMap;
    }

    public void addColMember(String colKey, String memberNumber){
        this.colMemberMap.put(colKey, memberNumber);
    }

    public Map<String, String> getColMemberMap() {
        return colMemberMap;
    }

    public Map<String, Map<String, String>> getControlCols() {
        return controlCols;
    }

    /**
     * The balance column is registered even when colSetting is null, and in that case no control
     * mapping is made. Example: addControlCol("b1","c1",s) with s.getNumber() equal to "n" gives
     * balanceCols [b1] and controlCols {b1={n=c1}}. A second call with the same setting number
     * overwrites c1.
     */
    public void addControlCol(String balanceCol, String controlCol, SchemeColSetting colSetting) {
        this.addBalanceCol(balanceCol);
        if (colSetting == null) {
            return;
        }

        Map<String, String> controls = this.controlCols.computeIfAbsent(balanceCol, k -> new HashMap<>(16));
        controls.put(colSetting.getNumber(), controlCol);
    }

    public void addNumCols(String numCol) {
        this.numCols.add(numCol);
    }

    public List<String> getNumCols() {
        return numCols;
    }
}
