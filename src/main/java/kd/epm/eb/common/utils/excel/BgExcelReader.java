/*
 * Reads the cells of an Excel workbook's first sheet into lists of strings using Apache POI. A
 * caller gets a reader from getInstance, supplies a workbook with readByInputstream or
 * readByWorkbook, then calls read or readString with a start row and an inclusive column range.
 * Each call returns one inner list per kept row. read converts cells itself and shows formulas
 * either as text or as evaluated results, while readString hands conversion to POIUtils and drops
 * rows that are entirely empty. The sheet and a lazily built formula evaluator are held in fields,
 * so getSheet returns null until a read has run.
 */
package kd.epm.eb.common.utils.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excelImport.POIUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
* 读取POI
*/
public class BgExcelReader {

    /**excel-workbook*/
    private Workbook wb ;

    /**excel-sheet*/
    private Sheet sheet;

    /**公式执行器*/
    private FormulaEvaluator evaluator;

    /**最近创建的实例*/
    private static BgExcelReader reader;
    /**
     * Private; instances come only from getInstance.
     */
    private BgExcelReader(){}

    public Sheet getSheet() {
        return sheet;
    }

    /**
     * 创建新实例
     */
    public static BgExcelReader getInstance(){
        // Each call builds a new reader and also stores it in the static field, replacing the
        // previous one.
        reader = new BgExcelReader();
        return reader;
    }

    /**
     *  根据excel的输入流获取wb
     */
    public BgExcelReader readByInputstream(InputStream in){
        try {
            // WorkbookFactory's IOException is rethrown unchecked. The reader is returned so calls
            // can be chained, e.g. getInstance().readByInputstream(in).read(1, 0, 5).
            wb = WorkbookFactory.create(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * 使用工作簿获取
     */
    public BgExcelReader readByWorkbook(Workbook wb){
        this.wb = wb;
        return this;
    }


    /**
     * 读取单元格，默认读取公式类单元格的表达式，不取公式结果。
     * @param startRowIndex 起始行号
     * @param startColIndex 最早列
     * @param endColIndex 最晚列
     */
    public List<List<String>> read(int startRowIndex, int startColIndex, int endColIndex){
        return read(startRowIndex, startColIndex, endColIndex, true);
    }

    /**
     * 读取单元格中的数据按list存储
     *
     * @param startRowIndex  从0开始
     * @param startColIndex  从0开始
     * @param readFormula    读取表达式，true表示不对表达式求值，false表示计算的最终结果值
     */
    public List<List<String>> read(int startRowIndex, int startColIndex, int endColIndex, boolean readFormula) {
        List<List<String>> datas = new ArrayList<>(10);
        //默认获取第0页的sheet
        sheet = wb.getSheetAt(0);
        // wb must already be set, or this throws NullPointerException. Rows run from startRowIndex
        // to the last row inclusive. Rows POI never created are skipped, so a position in the
        // result need not match the sheet row number. Each kept row has endColIndex -
        // startColIndex + 1 entries (columns 2 to 4 give three), and a missing cell gives a null
        // entry.
        int lastRowNum = sheet.getLastRowNum();
        for (int i = startRowIndex; i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                List<String> rowData = new ArrayList<>(10);
                for (int j = startColIndex; j <= endColIndex; j++) {
                    Cell cell = row.getCell(j);
                    rowData.add(cellValueToString(cell, readFormula));
                }
                datas.add(rowData);
            }
        }
        return datas;
    }

    /**
     * 读取单元格中的数据按list存储
     * @param startRowIndex 从0开始
     * @param startColIndex 从0开始
     */
    public List<List<String>> readString(int startRowIndex, int startColIndex,  int endColIndex) {
        List<List<String>> datas = new ArrayList<>(10);
        //默认获取第0页的sheet
        sheet = wb.getSheetAt(0);
        int lastRowNum = sheet.getLastRowNum();
        for (int i = startRowIndex; i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                List<String> rowData = new ArrayList<>(10);
                // needAdd turns true at the first non-empty value, so a row whose cells all come
                // back empty is not added. Unlike read, the result can skip rows that do exist in
                // the sheet.
                boolean needAdd = false;
                for (int j = startColIndex; j <= endColIndex; j++) {
                    Cell cell = row.getCell(j);
                    String stringValue=POIUtils.getStringValue(cell);
                    if (StringUtils.isNotEmpty(stringValue)) {
                        needAdd = true;
                    }
                    rowData.add(stringValue);
                }
                if (needAdd) {
                    // 至少有一个非空单元格的行才加入
                    datas.add(rowData);
                }
            }
        }
        return datas;
    }

    /**
     * 获取单元格中的数据
     * @param readFormula 读取表达式，true表示不对表达式求值，false表示求值
     */
    private String cellValueToString(Cell cell, boolean readFormula) {
        // A missing cell gives null, not an empty string.
        if (cell == null) {
            return null;
        }

        String content = null;
        switch (cell.getCellType()) {
            case NUMERIC:// 数字
                // Numbers go through Double.toString, so 5 becomes "5.0" and 10000000 becomes
                // "1.0E7". Dates stored as numbers also come out as plain numbers here.
                Double doubleValue = cell.getNumericCellValue();
                content = doubleValue.toString();
                break;
            case STRING:// 字符串
                content = cell.getStringCellValue();
                break;
            case BOOLEAN:// Boolean
                Boolean booleanValue = cell.getBooleanCellValue();
                content = booleanValue.toString();
                break;
            case FORMULA: // 公式
                // With readFormula true, the formula text is returned as POI stores it, without
                // the leading equals sign, e.g. "SUM(A1:A3)".
                if (readFormula) {
                    // 读取公式时，不进行求值，直接返回公式。
                    content = cell.getCellFormula();
                } else {
                    content = evaluateFormula(cell);
                }
                break;
            // Blank, error and any other cell types fall through here and return null.
            default:
                break;
        }
        return content;
    }

    /**
     * 公式求值
     * @param cell 包含公式类型的单元格
     * @return 公式求值结果
     */
    private String evaluateFormula(Cell cell) {
        // The evaluator is built on first use and then reused for every later formula cell this
        // reader handles.
        if (evaluator == null) {
            evaluator = wb.getCreationHelper().createFormulaEvaluator();
        }
        CellValue cellValue = evaluator.evaluate(cell);
        String content;
        switch (cellValue.getCellType()) {
            case NUMERIC:
                // A date-formatted numeric result is shown through the cell's Date and its
                // toString, not as the serial number.
                if (DateUtil.isCellDateFormatted(cell)) {
                    // 日期类型。
                    content = cell.getDateCellValue().toString();
                } else {
                    // 数值类型
                    content = String.valueOf(cellValue.getNumberValue());
                }
                break;
            case STRING:
                content = cellValue.getStringValue();
                break;
            case BOOLEAN:
                content = String.valueOf(cellValue.getBooleanValue());
                break;
            case ERROR:
                // Errors come back as POI's numeric error code, not as the error text.
                content = String.valueOf(cellValue.getErrorValue());
                break;
            default:
                content = cellValue.toString();
        }

        return content;
    }

}
