/*
 * Creates and migrates the SQLite database that holds the cocktail catalogue in Italian and
 * English, the user's own recipes and the online recipes. A single helper instance is kept on the
 * application context, and that context is used to read the catalogue workbooks from the assets
 * when tables are built. onCreate fills the two catalogue tables from the assets and creates the
 * two recipe tables empty. On any version change, onUpgrade reads favorites, ratings and the
 * user's recipes out of the old tables. It then drops and rebuilds all four tables and writes
 * those values back, so the backup reads must run before the drops.
 */
package it.torlefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.torlefen.model.CocktailObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "CustomSQLiteOpenHelper";
    /**
     * Created lazily by getInstance; the method is synchronized so that concurrent first calls
     * share one instance.
     */
    private static CustomSQLiteOpenHelper sInstance;
    /**
     * Holds the application context weakly; createMasterTable dereferences it to open the asset
     * workbooks.
     */
    private static WeakReference<Context> mHelperContext;

    public static synchronized CustomSQLiteOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored, so an Activity passed in is not retained by the
            // long-lived singleton.
            sInstance = new CustomSQLiteOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private CustomSQLiteOpenHelper(Context context) {

        // Raising DB_VERSION makes existing installs run onUpgrade, which reseeds everything from the
        // assets.
        super(context, "DatabaseCocktails", null, AABDatabaseManager.DB_VERSION);

        mHelperContext = new WeakReference<Context>(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // This call is not wrapped like the next two. A failure here propagates out of onCreate,
        // while an SQLiteException from creating a recipe table, such as one that already exists,
        // is only logged.
        createMasterTable(db);
        try {
            createMyCocktailTable(db);   //tabella ricette proprie
        } catch (SQLiteException e) {
            Log.i(TAG, "SQLiteException gestita");
        }
        try {
            createOnlineCocktailTable(db);   //tabella ricette online
        } catch (SQLiteException e) {
            Log.i(TAG, "SQLiteException gestita");
        }
    }

    private void createMasterTable(SQLiteDatabase db) {

        Context context = mHelperContext.get();

        db.execSQL("create table table_cocktail_it (id integer primary key not null,name text,ingredients text,process text,favorite INTEGER,rating INTEGER,img_name text,abv text,calories text,glass text,category text);");

        List<ContentValues> lista_cocktail = ExcelHelper.readExcelFromAsset(context, "cocktail_list/cocktail_list_ita.xls");
        // Each ContentValues read from the workbook becomes one row. db.insert returns -1 instead
        // of throwing when a row conflicts, so such a row is skipped without notice.
        for (ContentValues values : lista_cocktail) {
            db.insert("table_cocktail_it", null, values);
        }


        Log.i("Database Created", "Table: table_cocktail_it successfully created");

        db.execSQL("create table table_cocktail_eng (id integer primary key not null,name text,ingredients text,process text,favorite INTEGER DEFAULT 0,rating INTEGER,img_name text,abv text,calories text,glass text,category text);");

        List<ContentValues> lista_cocktail_eng = ExcelHelper.readExcelFromAsset(context, "cocktail_list/cocktail_list_eng.xls");
        for (ContentValues values : lista_cocktail_eng) {
            db.insert("table_cocktail_eng", null, values);
        }


        Log.i("Database Created", "Table: table_cocktail_eng successfully created");

    }


    private void createOnlineCocktailTable(SQLiteDatabase db) {
        // Created empty. onUpgrade drops it without reading its rows first, so online recipes
        // stored locally do not survive an upgrade.
        db.execSQL("create table table_cocktail_online (id integer primary key not null,name text,ingredients text,process text,favorite INTEGER DEFAULT 0,rating INTEGER,img_name text,abv text,calories text,ROW_EMAIL text,ROW_USERNAME text,ROW_LANGUAGE text,ROW_STAR integer,ROW_DATE_INSERT INTEGER DEFAULT 0 NOT NULL,ROW_APPROVED INTEGER DEFAULT 0,ROW_I_LIKE INTEGER DEFAULT 0);");
        Log.i("Database Created", "Table: table_cocktail_online successfully created");
    }


    /**
     * AUTOINCREMENT ids are never reused, and the UNIQUE name means a second recipe with the same
     * name cannot be inserted.
     */
    private void createMyCocktailTable(SQLiteDatabase db) {

        //ROW_ONLINE è un campo introdotto alla versione 32.
        db.execSQL("create table table_my_cocktail (id integer primary key AUTOINCREMENT not null,name text UNIQUE,ingredients text,process text,favorite INTEGER DEFAULT 0,ROW_ONLINE INTEGER DEFAULT 0,ROW_ID_ONLINE INTEGER,ROW_APPROVED INTEGER DEFAULT 0,ROW_DATE_INSERT INTEGER DEFAULT 0 NOT NULL,ROW_USERNAME text);");
        Log.i("Database Created", "Table: table_my_cocktail successfully created");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every version change takes the same full rebuild path; newVersion is not consulted.
        onUpgrade(db, oldVersion);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

        // Backup data
        ArrayList<CocktailObject> list_favorite_ita = getAllFavorite(db, "table_cocktail_it");
        ArrayList<CocktailObject> list_favorite_eng = getAllFavorite(db, "table_cocktail_eng");
        ArrayList<CocktailObject> list_rating_ita = getAllRating(db, "table_cocktail_it");
        ArrayList<CocktailObject> list_rating_eng = getAllRating(db, "table_cocktail_eng");
        // oldVersion decides which columns of table_my_cocktail exist in the old schema.
        ArrayList<CocktailObject> MyCocktailArray = getAllMyCocktails(db, oldVersion);

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS table_my_cocktail");
        Log.i("Database Upgrade", "Database: Table table_my_cocktail successfully deleted");
        db.execSQL("DROP TABLE IF EXISTS table_cocktail_it");
        Log.i("Database Upgrade", "Database: Table table_cocktail_it successfully deleted");
        db.execSQL("DROP TABLE IF EXISTS table_cocktail_eng");
        Log.i("Database Upgrade", "Database: Table table_cocktail_eng successfully deleted");
        db.execSQL("DROP TABLE IF EXISTS table_cocktail_online");
        Log.i("Database Upgrade", "Database: Table table_cocktail_online successfully deleted");
        // Create tables again
        onCreate(db);

        // Put data
        if (!list_favorite_ita.isEmpty()) {
            // Matching is by id only, so a row marked in the Italian table also marks the row with
            // the same id in the English table.
            updateAllFavorite(db, list_favorite_ita, "table_cocktail_it");
            updateAllFavorite(db, list_favorite_ita, "table_cocktail_eng");
        }
        if (!list_favorite_eng.isEmpty()) {
            updateAllFavorite(db, list_favorite_eng, "table_cocktail_it");
            updateAllFavorite(db, list_favorite_eng, "table_cocktail_eng");
        }
        // Ratings are restored after favorites, and English ratings after Italian ones. When both
        // lists rate the same id, the English value is the one kept.
        if (!list_rating_ita.isEmpty()) {
            updateAllRating(db, list_rating_ita, "table_cocktail_it");
            updateAllRating(db, list_rating_ita, "table_cocktail_eng");
        }
        if (!list_rating_eng.isEmpty()) {
            updateAllRating(db, list_rating_eng, "table_cocktail_it");
            updateAllRating(db, list_rating_eng, "table_cocktail_eng");
        }
        // insertMyCocktail writes neither id nor favorite. Reinserted rows get new AUTOINCREMENT
        // ids, so the favorites are marked again under their new ids.
        if (MyCocktailArray != null && !MyCocktailArray.isEmpty()) {
            ArrayList<CocktailObject> list_favorite_mine = new ArrayList<CocktailObject>();
            for (CocktailObject cocktailObject : MyCocktailArray) {
                // insertMyCocktail returns -1 on a failed insert, for example a duplicate name.
                // That id matches no row, so such a favorite is not restored.
                cocktailObject.setId(insertMyCocktail(db, cocktailObject));
                if (cocktailObject.getFavorite() == 1)
                    list_favorite_mine.add(cocktailObject);
            }
            updateAllFavorite(db, list_favorite_mine, "table_my_cocktail");
        }
    }


    ArrayList<CocktailObject> getAllMyCocktails(SQLiteDatabase db, int oldVersion) {
        ArrayList<CocktailObject> list = new ArrayList<CocktailObject>();
        //In base alla versione del vecchio database, effettua la lettura dei resultSet


        boolean isAFourAndAboveDatabase = oldVersion >= 32;

        String[] columns;
        // Version 32 and later have the five extra columns. Reading them from an older table would
        // fail, so older rows get only the base fields and ROW_ONLINE 0.
        if (isAFourAndAboveDatabase) {
            columns = new String[]{"id", "name", "ingredients", "process", "favorite", "ROW_ONLINE", "ROW_ID_ONLINE", "ROW_APPROVED", "ROW_DATE_INSERT", "ROW_USERNAME"};
        } else {
            columns = new String[]{"id", "name", "ingredients", "process", "favorite"};
        }


        Cursor cursor = null;
        try {
            // A closed database yields an empty list, which onUpgrade treats as nothing to
            // restore.
            if (!db.isOpen()) {
                return list;
            }
            // Rows come back ordered by name, so reinsertion in onUpgrade assigns new ids in name
            // order.
            cursor = db.query("table_my_cocktail", columns, null, null, null, null, "name");
            // Iterate through all the rows and add to the List
            cursor.moveToFirst();
            // moveToFirst on an empty result leaves the cursor after the last row, so this check
            // skips the loop when the table has no rows.
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject cocktail = new CocktailObject();
                    cocktail.setId(cursor.getLong(0));
                    cocktail.setName(cursor.getString(1));
                    cocktail.setIngredients(cursor.getString(2));
                    cocktail.setProcess(cursor.getString(3));
                    cocktail.setFavorite(cursor.getInt(4));

                    if (isAFourAndAboveDatabase) {
                        cocktail.setOnline(cursor.getInt(5));
                        cocktail.setIdOnline(cursor.getLong(6));
                        cocktail.setApproved(cursor.getInt(7));
                        cocktail.setInsertdate(cursor.getLong(8));
                        cocktail.setUsername(cursor.getString(9));
                    } else {
                        cocktail.setOnline(0);
                    }

                    list.add(cocktail);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // A missing table_my_cocktail raises SQLiteException, which is a subclass of
            // SQLException. It is caught here, so the method returns the empty list instead of
            // aborting the upgrade.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {

                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();

            }
        }
        return list;


    }

    long insertMyCocktail(SQLiteDatabase db, CocktailObject cocktail) {

        ContentValues values = new ContentValues();
        values.put("name", cocktail.getName());
        values.put("ingredients", cocktail.getIngredients());
        values.put("process", cocktail.getProcess());
        values.put("ROW_ONLINE", cocktail.getOnline());
        values.put("ROW_ID_ONLINE", cocktail.getIdOnline());
        values.put("ROW_APPROVED", cocktail.getApproved());
        values.put("ROW_USERNAME", cocktail.getUsername());
        Long insertdate = cocktail.getInsertdate();

        // ROW_DATE_INSERT is NOT NULL, so a null date cannot be written. Null or zero is replaced
        // by the current time in milliseconds.
        values.put("ROW_DATE_INSERT", (insertdate == null || insertdate.equals(0L)) ? new Date().getTime() : insertdate);

        long id = -1;
        try {
            // db.insert returns -1 rather than throwing on a constraint failure such as a
            // duplicate name, so the caller sees -1 in both failure paths.
            id = db.insert("table_my_cocktail", null, values);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        return id;
    }

    private ArrayList<CocktailObject> getAllFavorite(SQLiteDatabase db, String table_name) {
        ArrayList<CocktailObject> list = new ArrayList<CocktailObject>();
        try {

            // Only rows with favorite=1 are read; the text columns are loaded too, but the restore
            // uses only the id.
            Cursor cursor = db.query(table_name, new String[]{"id", "name", "ingredients", "process", "favorite"}, "favorite=1", null, null, null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject cocktail = new CocktailObject();
                    cocktail.setId(cursor.getLong(0));
                    cocktail.setName(cursor.getString(1));
                    cocktail.setIngredients(cursor.getString(2));
                    cocktail.setProcess(cursor.getString(3));
                    cocktail.setFavorite(cursor.getInt(4));
                    list.add(cocktail);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return list;
    }

    private ArrayList<CocktailObject> getAllRating(SQLiteDatabase db, String table_name) {
        ArrayList<CocktailObject> list = new ArrayList<CocktailObject>();
        try {

            // rating!=0 also excludes rows whose rating is NULL, because a comparison with NULL is
            // not true in SQL.
            Cursor cursor = db.query(table_name, new String[]{"id", "name", "ingredients", "process", "favorite", "rating"}, "rating!=0", null, null, null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject cocktail = new CocktailObject();
                    cocktail.setId(cursor.getLong(0));
                    cocktail.setName(cursor.getString(1));
                    cocktail.setIngredients(cursor.getString(2));
                    cocktail.setProcess(cursor.getString(3));
                    cocktail.setFavorite(cursor.getInt(4));
                    cocktail.setRating(cursor.getInt(5));
                    list.add(cocktail);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return list;
    }

    private void updateAllFavorite(SQLiteDatabase db, ArrayList<CocktailObject> list, String table_name) {

        for (CocktailObject cocktail : list) {

            long id = cocktail.getId();
            ContentValues values = new ContentValues();
            // Only ever sets the flag to 1; rows not in the list keep the value they were created
            // with.
            values.put("favorite", 1);
            try {
                // The id is a long, so the clause is built by concatenation, for example "id=42".
                // An exception on one row is logged and the loop goes on with the next.
                db.update(table_name, values, "id=" + id, null);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    private void updateAllRating(SQLiteDatabase db, ArrayList<CocktailObject> list, String table_name) {

        for (CocktailObject cocktail : list) {
            long id = cocktail.getId();
            int rating = cocktail.getRating();
            ContentValues values = new ContentValues();
            values.put("rating", rating);
            try {
                // Writes the saved rating as is, so when the same id is restored twice the last
                // value written stays.
                db.update(table_name, values, "id=" + id, null);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

}
