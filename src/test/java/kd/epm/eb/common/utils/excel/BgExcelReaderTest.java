/*
 * Builds a small workbook in memory with Apache POI and checks that the reader returns cells of
 * its first sheet as lists of strings over a range of rows and columns. Formula cells come back as
 * their formula text or as their result, date-formatted cells as yyyy-MM-dd, and the reader's
 * sheet is the first one, not the second.
 */
package kd.epm.eb.common.utils.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class BgExcelReaderTest {

    /** The first sheet as string rows, formulas as text or evaluated. */
    @Test
    void readsFirstSheetAsStrings() throws IOException {
        byte[] bytes;
        try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("data");
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("account");
            head.createCell(1).setCellValue("amount");
            Row r1 = sheet.createRow(1);
            r1.createCell(0).setCellValue("A1");
            r1.createCell(1).setCellValue(2);
            r1.createCell(2).setCellValue(3.5);
            r1.createCell(3).setCellFormula("B2+C2");
            CellStyle date = wb.createCellStyle();
            date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            r1.createCell(4).setCellValue(LocalDate.of(2024, 2, 28));
            r1.createCell(5).setCellFormula("E2+1");
            r1.getCell(4).setCellStyle(date);
            r1.getCell(5).setCellStyle(date);
            // Stores each formula's result in the file, so the read of values has something to
            // return: B2+C2 is 5.5 and E2+1 is 2024-02-29.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            // Row 3 holds only an empty string, and row 2 is never created.
            sheet.createRow(3).createCell(0).setCellValue("");
            wb.createSheet("other").createRow(0).createCell(0).setCellValue("ignored");
            wb.write(out);
            bytes = out.toByteArray();
        }

        BgExcelReader reader = BgExcelReader.getInstance().readByInputstream(new ByteArrayInputStream(bytes));
        // A cell missing from a row comes back as null and an empty text cell as "", while the
        // formula cell gives its text B2+C2.
        List<List<String>> formulas = reader.read(1, 0, 3);
        assertEquals(Arrays.asList(Arrays.asList("A1", "2.0", "3.5", "B2+C2"), Arrays.asList("", null, null, null)), formulas);
        // With false the formula cell gives its result 5.5 instead.
        assertEquals(Arrays.asList("A1", "2.0", "3.5", "5.5"), reader.read(1, 0, 3, false).get(0));
        // rows without any text are dropped
        assertEquals(Arrays.asList(Arrays.asList("account", "amount"), Arrays.asList("A1", "2")), reader.readString(0, 0, 1));
        // Date cells come out as dates, and E2+1 as the next day, 29 February of the leap year
        // 2024.
        assertEquals(Arrays.asList(Arrays.asList("2024-02-28", "2024-02-29")), reader.readString(1, 4, 5));
        assertEquals("data", reader.getSheet().getSheetName());
    }
}
