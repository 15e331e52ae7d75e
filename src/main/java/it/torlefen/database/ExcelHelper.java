/*
 * Moves cocktail records between .xls workbooks and lists of ContentValues. Reading starts from an
 * asset or from a file in the app's external files directory, and both paths go through readExcel.
 * readExcel maps columns 0 to 8 of each row in the first sheet and trims the ingredients text to
 * the metric or imperial form chosen in shared preferences. Writing builds a one-sheet workbook
 * through createRow, with one row per record in the same column order.
 */
package it.torlefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/***************************************************
 * The Excel file is read or writed from get or set
 * of a list of cocktails
 ***************************************************/
public class ExcelHelper {
    private static String TAG = "ExcelHelper";

    // Use it when excel file is in assets folder
    static List<ContentValues> readExcelFromAsset(Context ctx, String filePath) {
        Log.d(TAG,"Read Excel cocktail from Asset, name: " + filePath);

        List<ContentValues> list = new ArrayList<>();
        // Any failure while opening or parsing is logged and swallowed, and the caller gets an
        // empty list rather than null.
        try{
            AssetManager am = ctx.getResources().getAssets();
            InputStream inputStream = am.open(filePath); // We use the localfile InputStream
            list = readExcel(ctx, inputStream);

        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    // Use it when excel file is in the app's external files directory; null when it cannot be read
    public static List<ContentValues> readExcelFile(Context ctx, String filePath) {
        Log.d(TAG,"Read Excel cocktail from File, name: " + filePath);
        List<ContentValues> list;

        // Returns null unless storage reports MEDIA_MOUNTED, so a read-only mount is refused even
        // though this method only reads.
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG,"Storage not available or read only");
            return null;
        }

        try{
            File file = new File(ctx.getExternalFilesDir(null), filePath);
            InputStream inputStream = new FileInputStream(file);
            list = readExcel(ctx, inputStream);

        }catch (Exception e){
            e.printStackTrace();
            // Unlike the asset reader, a failure here yields null, so callers must check for null
            // as well as for an empty list.
            list = null;
        }
        return list;
    }

    private static List<ContentValues> readExcel(Context ctx, InputStream inputStream) throws IOException{
        // Per the conversion method's docs, 0 means metric and 1 imperial. Only 0 is tested, so
        // any other value behaves as imperial, and the default 0 gives metric.
        int flag = ctx.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE).getInt("Cocktail.MEASUREMENT_CURRRENT", 0);
        List<ContentValues> list = new ArrayList<>();
        POIFSFileSystem io = new POIFSFileSystem(inputStream);
        HSSFWorkbook workbook = new HSSFWorkbook(io);
        // Only the first sheet is read and every present row becomes a record, so the sheet must
        // not start with a header row; saveExcelFile writes none.
        HSSFSheet sheet = workbook.getSheetAt(0);
        Iterator<Row> rowIte = sheet.rowIterator();

        while(rowIte.hasNext()){
            HSSFRow row = (HSSFRow) rowIte.next();
            ContentValues cv = new ContentValues();
            // id, abv and calories accept text or number cells. The other columns are read as
            // strings, so a missing or non-text cell there throws and ends the whole read in the
            // caller's catch.
            cv.put("id",           getCellValue(0, row));
            cv.put("name",         row.getCell(1).getStringCellValue());
            cv.put("ingredients",  convertIngredientMeasurement(row.getCell(2).getStringCellValue(), flag));
            cv.put("process",      row.getCell(3).getStringCellValue());
            // The workbook has no favorite column, so every imported record starts unmarked.
            cv.put("favorite",     0);
            cv.put("img_name",     row.getCell(4).getStringCellValue());
            cv.put("abv",          getCellValue(5, row));
            cv.put("calories",     getCellValue(6, row));
            cv.put("glass",        row.getCell(7).getStringCellValue());
            cv.put("category",     row.getCell(8).getStringCellValue());
            list.add(cv);
        }
        Log.d(TAG,"Read Excel cocktail, list size: " + list.size());
        return list;
    }

    /**
     * Convert measurement in ingredients.
     *
     * @param ingredients String received with metric or imperial measurements
     * @param mflag Integer: 0-metric, 1-imperial
     * @return the String with the ingredients filtered
     */
    private static String convertIngredientMeasurement(String ingredients, int mflag) {
        // Braces hold the metric amount and square brackets hold the imperial one. For "{50
        // ml}[1.7 oz] gin", flag 0 gives "50 ml gin" and any other flag gives "1.7 oz gin". The
        // reluctant .*? removes each bracketed group on its own rather than everything between the
        // first and last bracket.
        return (mflag == 0) ?
                ingredients.replaceAll("\\[.*?\\]","").replace("{","").replace("}","") :
                ingredients.replaceAll("\\{.*?\\}","").replace("[","").replace("]","");
    }

    /**
     * Numbers are truncated to int, so 12.9 becomes "12". Blank, boolean, formula and other cell
     * types give null.
     */
    private static String getCellValue(int i, HSSFRow row) {
        HSSFCell cell = row.getCell(i);
        CellType cellType = cell.getCellType();

        if(cellType == CellType.STRING) return cell.getStringCellValue();
        if(cellType == CellType.NUMERIC) return String.valueOf((int) cell.getNumericCellValue());

        return null;
    }

    /**
     * Returns false without writing when storage is not mounted read-write. Otherwise record i
     * goes to row i, replacing any existing file of that name.
     */
    public static boolean saveExcelFile(Context ctx, String fileName, List<ContentValues> cocktails) {
        // check if available and not read only
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG,"Storage not available or read only");
            return false;
        }

        boolean success;

        //New Workbook
        Workbook wb = new HSSFWorkbook();

        CellStyle cs = wb.createCellStyle();
        cs.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        Sheet sheet1;
        sheet1 = wb.createSheet("Cocktails");

        // create rows from cocktails and fill them
        for(int i = 0; i < cocktails.size(); i++){
            Row row1 = sheet1.createRow(i);
            createRow(cocktails.get(i),row1);
            // Width is measured in 1/256ths of a character, so 30*250 = 7500 makes the name column
            // about 29 characters wide.
            sheet1.setColumnWidth(1, 30*250);
        }

        FileOutputStream os = null;

        File file = new File(ctx.getExternalFilesDir(null), fileName);
        // Any exception while opening or writing makes the result false. The finally block closes
        // the stream either way, and a failure to close is only logged.
        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
            success = true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
            success = false;
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            success = false;
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
                Log.e("FileUtils", "Failed to close os", ex);
            }
        }
        return success;
    }

    /**
     * Writes columns in the layout readExcel expects, with abv and calories as text cells that
     * getCellValue reads back. favorite is not written, so saving and then reading clears it. id
     * must be present, because intValue runs on the result of getAsInteger.
     */
    private static void createRow(ContentValues ct, Row row) {
        Cell cell = row.createCell(0);
        cell.setCellValue(ct.getAsInteger("id").intValue());
        cell.setCellType(CellType.NUMERIC);

        row.createCell(1).setCellValue(ct.getAsString("name"));
        row.createCell(2).setCellValue(ct.getAsString("ingredients"));
        row.createCell(3).setCellValue(ct.getAsString("process"));
        row.createCell(4).setCellValue(ct.getAsString("img_name"));
        row.createCell(5).setCellValue(ct.getAsString("abv"));
        row.createCell(6).setCellValue(ct.getAsString("calories"));
        row.createCell(7).setCellValue(ct.getAsString("glass"));
        row.createCell(8).setCellValue(ct.getAsString("category"));
    }

    /* Checks if external storage is mounted read only */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /* Checks if external storage is mounted for read and write */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

}
