/*
 * Reads a spreadsheet cell as display text, choosing the conversion by the cell's type or, for
 * formulas, by the type of the cached result.
 */
package kd.epm.eb.common.utils.excelImport;

import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * POI 单元格工具类.
 */
public class POIUtils {

    /**
     * 单元格的文本：字符串原样，数字去掉多余的小数位（日期按单元格格式显示），布尔为 true/false，
     * 公式取缓存的计算结果；空单元格（或 null）返回 null
     */
    public static String getStringValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType();
        if (type == CellType.FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return new DataFormatter().formatRawCellContents(cell.getNumericCellValue(),
                            cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
                }
                // BigDecimal.valueOf goes through Double.toString, and toPlainString avoids
                // exponent form: 3.0 gives "3" and 100.0 gives "100" rather than "1E+2".
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                // Blank and error cells fall here, including formulas whose cached result is an
                // error.
                return null;
        }
    }
}
