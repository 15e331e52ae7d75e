/*
 * Writes two cocktails to a spreadsheet in the app's external files folder and reads them back,
 * then checks the read path against the storage state. Ingredient lines carry a metric amount in
 * braces and an imperial amount in brackets. The reader keeps whichever one the stored measurement
 * preference selects. The storage state is set on the shadow environment before each step, since
 * saving and reading depend on it.
 */
package it.torlefen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import it.torlefen.AppHost;
import it.torlefen.activity.MaterialActivity;

/** Job 19: spreadsheet export and import. */
@RunWith(RobolectricTestRunner.class)
public class ExcelHelperTest {

    /**
     * Favourite is set to 1 here, yet the read-back row has 0, so imports do not carry the
     * favourite mark.
     */
    private static ContentValues cocktail(int id, String name, String ingredients) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("ingredients", ingredients);
        cv.put("process", "Build over ice.");
        cv.put("favorite", 1);
        cv.put("img_name", name.toLowerCase().replace(' ', '_'));
        cv.put("abv", "12");
        cv.put("calories", "170");
        cv.put("glass", "Highball");
        cv.put("category", "LongDrink,ThirstQuenching");
        return cv;
    }

    @Test
    public void exportsAndReadsBackMetricOrImperial() {
        MaterialActivity a = AppHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's card
        SharedPreferences prefs = a.getSharedPreferences();
        List<ContentValues> out = Arrays.asList(
                cocktail(9, "Gin Tonic", "Gin {5 cl}[1 2/3 oz] \nTonic water {15 cl}[5 oz] \nLime"),
                cocktail(3, "Moscow Mule", "Vodka {4.5 cl}[1 1/2 oz] \nGinger Beer {12 cl}[4 oz]"));

        // A true result means the file was written into getExternalFilesDir, which the next line
        // confirms.
        assertTrue(ExcelHelper.saveExcelFile(a, "export.xls", out));
        assertTrue(new File(a.getExternalFilesDir(null), "export.xls").isFile());

        // With no measurement preference stored, the reader keeps the brace amounts, so "Gin {5
        // cl}[1 2/3 oz]" becomes "Gin 5 cl". Lime has no amounts and passes through unchanged.
        List<ContentValues> metric = ExcelHelper.readExcelFile(a, "export.xls");
        assertEquals(2, metric.size());
        ContentValues gin = metric.get(0);
        assertEquals("9", gin.getAsString("id"));
        assertEquals("Gin Tonic", gin.getAsString("name"));
        assertEquals("Gin 5 cl \nTonic water 15 cl \nLime", gin.getAsString("ingredients"));
        assertEquals("Build over ice.", gin.getAsString("process"));
        assertEquals(0, (int) gin.getAsInteger("favorite"));
        assertEquals("gin_tonic", gin.getAsString("img_name"));
        assertEquals("12", gin.getAsString("abv"));
        assertEquals("170", gin.getAsString("calories"));
        assertEquals("Highball", gin.getAsString("glass"));
        assertEquals("LongDrink,ThirstQuenching", gin.getAsString("category"));
        assertEquals("Moscow Mule", metric.get(1).getAsString("name"));

        // Measurement 1 makes the same file read back with the bracket amounts instead.
        prefs.edit().putInt("Cocktail.MEASUREMENT_CURRRENT", 1).commit();
        List<ContentValues> imperial = ExcelHelper.readExcelFile(a, "export.xls");
        assertEquals("Gin 1 2/3 oz \nTonic water 5 oz \nLime", imperial.get(0).getAsString("ingredients"));
        assertEquals("Vodka 1 1/2 oz \nGinger Beer 4 oz", imperial.get(1).getAsString("ingredients"));
    }

    @Test
    public void noWritableStorageOrNoFile() {
        Context a = RuntimeEnvironment.getApplication();
        List<ContentValues> one = Arrays.asList(cocktail(1, "Americano", "Bitter {3 cl}[1 oz]"));

        // On read-only storage, saving returns false and reading returns null, not an empty list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(ExcelHelper.saveExcelFile(a, "export.xls", one));
        assertNull(ExcelHelper.readExcelFile(a, "export.xls"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // When storage is writable but the file is absent, reading also returns null.
        assertNull(ExcelHelper.readExcelFile(a, "missing.xls"));
    }
}
