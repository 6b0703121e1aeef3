package obvatia.x.util;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.primefaces.component.datatable.DataTable;

/**
 * Finishes the workbook that PrimeFaces' xls export has filled from the table: the sheet takes
 * the export's name, the header row is bold and the columns fit their contents.
 */
public class ExcelExporter {

    private final String fileName;
    private final DataTable dataTable;
    private final HSSFWorkbook workbook;

    public ExcelExporter(String fileName, DataTable dataTable, HSSFWorkbook workbook) {
        this.fileName = fileName;
        this.dataTable = dataTable;
        this.workbook = workbook;
    }

    public void exportToExcel() {
        if (fileName != null) {
            workbook.setSheetName(0, fileName);
        }
        HSSFSheet sheet = workbook.getSheetAt(0);
        HSSFRow header = sheet.getRow(0);
        if (header == null) {
            return;
        }
        HSSFCellStyle bold = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setBold(true);
        bold.setFont(font);
        for (Cell cell : header) {
            cell.setCellStyle(bold);
        }
        for (int column = 0; column < dataTable.getColumnsCount(); column++) {
            sheet.autoSizeColumn(column);
        }
    }
}
