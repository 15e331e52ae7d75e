/*
 * Stores and queries cocktail recipes in a local SQLite database with four tables: a built-in
 * recipe table for each language (Italian or English, chosen once from a saved preference), the
 * user's own recipes, and a local copy of recipes fetched from a remote service. Remote batches
 * come in through insertOnlineCocktail. It upserts them into the online table and sends items that
 * carry the user's hashed email on to the user's table, where the copy with the newer insert date
 * wins. An integer type chooses the table and columns throughout: 0 is the language table, 1 the
 * user's table and 2 the online table. newSelect, selectTable and newCocktailObject must agree on
 * the column order for each type. All methods share one database handle from a singleton helper;
 * most reopen it when it is closed, and each closes it in finally, so methods can call one another
 * but leave it closed when they finish.
 */
package it.torlefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.util.UserEmailFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AABDatabaseManager {

    private static final String TAG = "AABDatabaseManager";

    /**
     * Schema version number; getAllCocktails passes it to the helper when it lists the user's
     * recipes.
     */
    public static final int DB_VERSION = 61;

    private final Context context;

    /**
     * Singleton helper, shared by every manager built on the same context; it supplies the handle
     * and does the insert and full read of the user's recipes.
     */
    private final CustomSQLiteOpenHelper helper;
    /**
     * Shared handle. It is not final because methods reopen it through the helper after an earlier
     * call has closed it.
     */
    private SQLiteDatabase db;

    /**
     * Read once in the constructor, so a later change to the language preference only takes effect
     * in a manager created afterwards.
     */
    private final String language;

    static final String DB_NAME = "DatabaseCocktails";


    /**
     * Built-in recipes per language, the user's own recipes, and the local copy of remote recipes,
     * in that order.
     */
    static final String TABLE_NAME_COCKTAIL_IT = "table_cocktail_it";
    static final String TABLE_NAME_COCKTAIL_ENG = "table_cocktail_eng";
    static final String TABLE_NAME_COCKTAIL_ONLINE = "table_cocktail_online";
    static final String TABLE_NAME_MY_COCKTAIL = "table_my_cocktail";

    /**
     * Column names of the built-in tables; the first five are also shared with the user and online
     * tables and are read at indices 0 to 4 for every type.
     */
    static final String ROW_ID = "id";
    static final String ROW_ONE_NAME = "name";
    static final String ROW_TWO_INGRED = "ingredients";
    static final String ROW_THREE_PROCESS = "process";
    static final String ROW_FOUR_FAV = "favorite";
    static final String ROW_FIVE_RATING = "rating";
    static final String ROW_SIX_IMG = "img_name";
    static final String ROW_SEVEN_ABV = "abv";
    static final String ROW_EIGHT_CALORIES = "calories";
    static final String ROW_NINE_GLASS = "glass";
    static final String ROW_TEN_CATEGORY = "category";

    /**
     * Columns of the user and online tables; each stored column name is spelled exactly like its
     * constant.
     */
    static final String ROW_ONLINE = "ROW_ONLINE";
    static final String ROW_ID_ONLINE = "ROW_ID_ONLINE";
    static final String ROW_APPROVED = "ROW_APPROVED";
    static final String ROW_DATE_INSERT = "ROW_DATE_INSERT";
    static final String ROW_EMAIL = "ROW_EMAIL";
    static final String ROW_USERNAME = "ROW_USERNAME";
    static final String ROW_LANGUAGE = "ROW_LANGUAGE";
    static final String ROW_STAR = "ROW_STAR";

    /**
     * The built-in table for the language chosen at construction; type 0 and any unknown type
     * resolve to it.
     */
    private final String current_table_cocktail;


    /**
     * Constructor.
     *
     * @param c the {@link Context}
     */
    public AABDatabaseManager(final Context c) {
        this.context = c;
        // Missing preference falls back to "en".
        language = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE)
                .getString("Cocktail.LANGUAGE_CURRRENT", "en");
        // Only the exact value "it" selects the Italian table; every other value, including "en",
        // selects the English one.
        if (language.equals("it")) {
            current_table_cocktail = TABLE_NAME_COCKTAIL_IT;
        } else {
            current_table_cocktail = TABLE_NAME_COCKTAIL_ENG;
        }
        helper = CustomSQLiteOpenHelper.getInstance(c);
        // The handle starts open, so the first method call finds it ready; after that, calls
        // reopen it on demand.
        db = helper.getWritableDatabase();
    }

    /**
     * Metodo che aggiorna il valore del campo FAVORITE per il singolo cocktail
     *
     * @param id     il codice del cocktail
     * @param isFav  the intero che indica se e' un favorito
     * @param cType, of type {@link int}
     */
    public void updateFavorite(final long id, final int isFav, final int cType) {

        // Only the favorite column is written, so the other columns of the row keep their values.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ROW_FOUR_FAV, isFav);

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            // Type 0 writes both language tables, so the flag is kept for the recipe with that id
            // whichever language is active later. Any other type updates nothing, but the handle
            // is still closed in finally.
            switch (cType) {
                case 0: {   // eng + it DB
                    // The id is joined straight into the where clause, which works because it is a
                    // long.
                    db.update(TABLE_NAME_COCKTAIL_IT, contentValues, "id=" + id, null);
                    db.update(TABLE_NAME_COCKTAIL_ENG, contentValues, "id=" + id, null);
                    break;
                }
                case 1: {   // my_cocktails
                    db.update(TABLE_NAME_MY_COCKTAIL, contentValues, "id=" + id, null);
                    break;
                }
                case 2: {   // online
                    db.update(TABLE_NAME_COCKTAIL_ONLINE, contentValues, "id=" + id, null);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

    }

    /**
     * Metodo che aggiorna il valore del campo RATING per il singolo cocktail
     *
     * @param id     il codice del cocktail
     * @param rating il valore del rating
     */
    private void updateRating(final long id, final int rating) {

        ContentValues contentValues = new ContentValues();
        // The same rating goes to the row with this id in both language tables, as favorites do
        // for type 0.
        contentValues.put(ROW_FIVE_RATING, rating);
        try {
            db.update(TABLE_NAME_COCKTAIL_IT, contentValues, "id=" + id, null);
            db.update(TABLE_NAME_COCKTAIL_ENG, contentValues, "id=" + id, null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Metodo che effettua l'update in base al Cocktail passato
     *
     * @param cocktailObj, of type {@link CocktailObject}
     * @param type,        of type {@link int}
     * @return the updated record id
     */
    public long updateCocktail(CocktailObject cocktailObj, int type) {
        // -1 is the result for a null cocktail, for an unknown type, and for type 2 when no user
        // recipe has the same name.
        long id = -1;
        CocktailObject myCocktail;
        if (cocktailObj != null) {
            switch (type) {
                case 1: {  // my cocktails -> myCocktails
                    id = updateMyCocktail(cocktailObj);
                    break;
                }
                case 2: {  // online cocktails -> myCocktails
                    // An online recipe has no id in the user's table, so the user's recipe with
                    // the same name (matched trimmed and case-insensitively) lends its id. For
                    // example, an online "Spritz" updates the user's row with id 7 when that row
                    // is named "spritz".
                    if ((myCocktail = getMyCocktailByName(cocktailObj.getName())) != null) {
                        cocktailObj.setId(myCocktail.getId());
                        id = updateMyCocktail(cocktailObj);
                    }
                    break;
                }

            }
        }
        return id;
    }

    /**
     * Metodo che aggiorna in locale nelle mie ricette il Cocktail ricevuto
     *
     * @param c, the {@link CocktailObject}
     * @return the id of the updated cocktail
     */
    private long updateMyCocktail(CocktailObject c) {

        // Favorite and rating are not put here, so an update keeps the stored favorite flag.
        ContentValues values = new ContentValues();
        values.put(ROW_ONE_NAME, c.getName());
        values.put(ROW_TWO_INGRED, c.getIngredients());
        values.put(ROW_THREE_PROCESS, c.getProcess());
        values.put(ROW_ONLINE, c.getOnline());
        values.put(ROW_ID_ONLINE, c.getIdOnline());
        values.put(ROW_APPROVED, c.getApproved());
        values.put(ROW_USERNAME, c.getUsername());

        // A missing or zero insert date is replaced by the current time in milliseconds, so the
        // stored row always has a date to compare with later remote copies.
        Long created_at = c.getInsertdate();
        if (created_at == null || created_at.equals(0L))
            created_at = new Date().getTime();

        values.put(ROW_DATE_INSERT, created_at);

        try {

            // The thrown exception is caught just below, so a cocktail without an id writes
            // nothing and the method returns -1.
            if (c.getId() == null)
                throw new Exception("updateMyCocktail:: Id Cocktail required");

            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            db.update(
                    TABLE_NAME_MY_COCKTAIL,
                    values,
                    ROW_ID + "=" + c.getId(),
                    null
            );

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // The caller's id is returned whether or not the update matched a row; without one, -1.
        return c.getId() != null ? c.getId() : -1;

    }

    /**
     * Metodo che effettua il salvataggio in locale nelle mie ricette del Cocktail ricevuto
     *
     * @param myCocktail, the {@link CocktailObject}
     * @return the result of the save action: Success or Failure
     */
    public long insertMyCocktail(CocktailObject myCocktail) {

        long result;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            // The helper does the actual insert on the handle opened here; whatever it returns is
            // passed through. Any exception turns the result into -1.
            result = helper.insertMyCocktail(db, myCocktail);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            result = -1;
        } finally {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        return result;

    }

    public long insertMyCocktailOnline(ArrayList<RemoteCocktail> cArray) {
        // A null list gives 0.
        long rowCount = 0l;
        if (cArray != null) {

            for (RemoteCocktail c : cArray) {
                // Each item adds 1 only when it created a new user recipe. Updates, deletions and
                // items left as they were add 0, so the sum counts new rows.
                rowCount += insertMyCocktailOnline(c);
            }

        }
        return rowCount;
    }

    /**
     * Metodo che effettua il salvataggio in locale nelle mie ricette del Cocktail ricevuto
     * valido sia per gli inserimenti che per gli aggiornamenti
     *
     * @param c, the {@link RemoteCocktail}
     * @return the result of the save action: Success or Failure
     */
    private long insertMyCocktailOnline(RemoteCocktail c) {

        Log.d(TAG, "insertMyCocktailOnline");

        // Looks for a user recipe already linked to this remote id before any name match is tried.
        CocktailObject cMine = getMyCocktailByIdOnline(c.getId());
        if (c.getStatus().equals(1)) {
            // cocktail sospeso -> cancello in locale!

            if (cMine == null) {
                // No row carries this remote id, so a user recipe with the same name is removed
                // instead.
                cMine = getMyCocktailByName(c.getName());
            }
            if (cMine != null) {
                // Setting the remote id lets deleteCocktail with type 1 also remove the
                // online-table row with that id, since online rows are stored under their remote
                // id.
                cMine.setIdOnline(c.getId());
                deleteCocktail(cMine, 1);
            }
            return 0l;

        }

        // The online flag is 2 when the remote item is visible (value 1) and 1 otherwise,
        // including when visibility is null.
        int online = 1;
        if (c.getVisible() != null && c.getVisible().equals(1))
            online = 2;


        if (cMine == null) {
            // c non esiste ancora in local -> insert
            cMine = new CocktailObject();
            cMine.setName(c.getName());
            cMine.setProcess(c.getProcess());
            cMine.setIngredients(c.getIngredients());
            cMine.setOnline(online);
            cMine.setIdOnline(c.getId());
            cMine.setApproved(c.getApproved());
            // The remote insert date must be non-null here and in the update branch; a null date
            // throws out of this method.
            cMine.setInsertdate(c.getInsertdate().getTime());
            cMine.setUsername(c.getUsername());
            // 1 is returned without looking at insertMyCocktail's result, which is -1 on failure.
            insertMyCocktail(cMine);
            return 1l;
        } else {
            Long fromOnlineDate = c.getInsertdate().getTime();
            // The newer copy wins. For example, a local date of 1000 and a remote date of 2000
            // update the row, while equal dates leave it as it is. A local recipe without a date
            // is always overwritten.
            if (cMine.getInsertdate() == null || fromOnlineDate > cMine.getInsertdate()) {
                cMine.setName(c.getName());
                cMine.setProcess(c.getProcess());
                cMine.setIngredients(c.getIngredients());
                cMine.setApproved(c.getApproved());
                cMine.setOnline(online);
                cMine.setIdOnline(c.getId());
                cMine.setInsertdate(fromOnlineDate);
                cMine.setUsername(c.getUsername());
                updateMyCocktail(cMine);
                // c in locale piu' vecchio -> update
            }

        }

        return 0l;

    }

    public long insertOnlineCocktail(ArrayList<RemoteCocktail> cArray) {
        long rowCount = 0l;
        if (cArray != null) {

            Log.d(TAG, "insertOnlineCocktail");
            // The super-user flag decides whether unapproved remote recipes are still written to
            // the online table.
            boolean superUser = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE)
                    .getBoolean("SUPER_USER", false);

            for (RemoteCocktail c : cArray) {
                CocktailObject cocktailObject;
                // Deleting through deleteCocktail with type 2 also drops a my-cocktail whose name
                // matches. The remote row is then not written back below, except an unapproved one
                // for the super user, who approves it from the list.
                if (c.getStatus().equals(1) || c.getApproved().equals(0)) {
                    // cancello Ricetta in locale se c'era!
                    if ((cocktailObject = getCocktail(c.getId(), 2)) != null) {
                        deleteCocktail(cocktailObject, 2);
                    }
                }
                // A remote item whose email equals the user's hashed email is the user's own. It
                // is synced into the user's table even when suspended, in which case
                // insertMyCocktailOnline deletes the local copy.
                String shaMail = UserEmailFetcher.getSharedEmailSHA(context);
                if (c.getEmail() != null && c.getEmail().equals(shaMail)) {
                    insertMyCocktailOnline(c);
                }
                // Suspended items are never stored; unapproved items are stored only for the super
                // user.
                if (c.getStatus().equals(1) || (c.getApproved().equals(0) && !superUser)) {
                    continue;
                }

                ContentValues values = new ContentValues();
                // The remote id becomes the local row id, so the next batch updates the same row
                // and newCocktailObject can take the remote id straight from the row id.
                values.put(ROW_ID, c.getId());
                values.put(ROW_ONE_NAME, c.getName());
                values.put(ROW_TWO_INGRED, c.getIngredients());
                values.put(ROW_THREE_PROCESS, c.getProcess());
                // FAVORITE NON SALVATO!
                values.put(ROW_DATE_INSERT, c.getInsertdate().getTime());
                values.put(ROW_EMAIL, c.getEmail());
                values.put(ROW_USERNAME, c.getUsername());
                values.put(ROW_LANGUAGE, c.getLang());
                // Stars are stored but are not among the columns newSelect reads back.
                values.put(ROW_STAR, c.getStars());
                values.put(ROW_FIVE_RATING, c.getRank());
                values.put(ROW_APPROVED, c.getApproved());

                try {

                    if (!db.isOpen()) {
                        db = helper.getWritableDatabase();
                    }
                    // Update comes first so an existing row keeps the columns not set here, such
                    // as favorite. Only when no row matched does replace create the row.
                    int updatedRows = db.update(
                            TABLE_NAME_COCKTAIL_ONLINE,
                            values,
                            ROW_ID + "=" + c.getId(),
                            null
                    );
                    if (updatedRows == 0)
                        db.replace(
                                TABLE_NAME_COCKTAIL_ONLINE,
                                null,
                                values
                        );
                    // This counts every item that gets here without an exception. That includes
                    // items for which replace returned -1.
                    rowCount++;

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    // The handle is closed after every item; the next item's calls reopen it.
                    try {
                        if (db.isOpen()) {
                            db.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

            }

        }


        return rowCount;

    }

    public void deleteCocktail(CocktailObject c, int cType) {
        // Only types 1 and 2 delete anything; any other value does nothing.
        Log.d(TAG, "deleteCocktail :: " + c);
        CocktailObject myCocktail;
        switch (cType) {
            // A user recipe is removed together with its online copy, found through the remote id
            // kept on the object.
            case 1: {
                // elimino ricetta in mio locale
                deleteCocktailByType(c.getId(), 1);
                // elimino ricetta in online locale (memory)
                deleteCocktailByType(c.getIdOnline(), 2);
                break;
            }
            // An online recipe is removed together with the user's recipe of the same name, if
            // there is one.
            case 2: {
                // elimino ricetta in online locale
                deleteCocktailByType(c.getId(), 2);
                // elimino ricetta in mie ricette on local se c'era
                if ((myCocktail = getMyCocktailByName(c.getName())) != null) {
                    deleteCocktailByType(myCocktail.getId(), 1);
                }
                break;
            }
        }
    }

    private void deleteCocktailByType(Long id, int cType) {
        // A null id returns at once, before the handle is touched, so callers can pass an unset
        // remote id.
        if (id == null)
            return;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            // The table is resolved as selectTable does: 0 is the language table, 1 the user's
            // table, 2 the online table.
            String table = selectTable(cType);
            switch (cType) {
                case 0: {
                    table = current_table_cocktail;
                    break;
                }
                case 1: {
                    table = TABLE_NAME_MY_COCKTAIL;
                    break;
                }
                case 2: {
                    table = TABLE_NAME_COCKTAIL_ONLINE;
                    break;
                }
            }
            String where = ROW_ID + "=" + id;
            db.delete(table, where, null);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

    }

    public CocktailObject getMyCocktailByName(String name) {
        // The name is upper-cased, trimmed and has its quotes doubled to form an SQL literal. For
        // example, " Sex on the Beach " becomes 'SEX ON THE BEACH', which is compared with the
        // trimmed, upper-cased column. A null name throws.
        String selection = "trim(UPPER(" + ROW_ONE_NAME + ")) = '"
                + name.toUpperCase(Locale.ITALIAN).replace("'", "''").trim() + "'";
        return getMyCocktailBySelection(selection);
    }

    private CocktailObject getMyCocktailByIdOnline(Long idOnline) {
        // A null remote id gives "= null", which matches no row in SQL, so the lookup returns
        // null.
        String selection = ROW_ID_ONLINE + " = " + idOnline;
        return getMyCocktailBySelection(selection);
    }

    private CocktailObject getMyCocktailBySelection(String selection) {

        // This placeholder is replaced only when a row is read; the id check at the end decides
        // between the cocktail found and null.
        CocktailObject cocktail = new CocktailObject();
        Log.d(TAG, "getMyCocktailBySelection :: "  + selection);

        Cursor cursor = null;
        try {

            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            // The same type value chooses the columns and the table here and is used again to read
            // the row, so positions line up.
            int cType = CocktailObject.CType.MINE.getValue();

            String[] columns = newSelect(cType);
            String table = selectTable(cType);
            String limit = "1"; // just one row to speed up query

            cursor = db.query(
                    table,
                    columns,
                    selection,
                    null,
                    null,
                    null,
                    null,
                    limit
            );

            // With a limit of 1 the loop body runs at most once.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    cocktail = newCocktailObject(cursor, CocktailObject.CType.MINE.getValue());
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // Only a cocktail with an id, that is one actually read from a row, is returned; an SQL
        // error or an empty result gives null.
        return (cocktail != null && cocktail.getId() != null) ? cocktail : null;
    }

    /**
     * Metodo generico per la ricerca di Cocktail
     *
     * @param cName, the {@link String}
     * @return the ArrayList<CocktailObject>
     */
    public ArrayList<CocktailObject> searchCocktailGeneric(String cName, int cType) {

        ArrayList<CocktailObject> cocktails = new ArrayList<CocktailObject>();

        // A null or empty search text returns an empty list without touching the database.
        if (cName == null || cName.isEmpty()) {
            return cocktails;
        }

        // Splitting on single spaces leaves empty pieces between repeated spaces; those are
        // dropped. For example, "gin  lime" gives GIN and LIME.
        String[] parole = cName.split(" ");

        ArrayList<String> word = new ArrayList<String>();
        for (String parola : parole) {
            if (!parola.isEmpty()) {
                word.add(parola.trim().toUpperCase(Locale.ITALIAN));
            }
        }

        Object[] wordArray = word.toArray();

        // only blanks: nothing to search
        if (wordArray.length == 0) {
            return cocktails;
        }


        Cursor cursor = null;

        // The selected columns are prefixed with t2 below and keep newSelect's order, so
        // newCocktailObject reads them by the same positions.
        String[] columns = newSelect(cType);
        String table = selectTable(cType);

        StringBuilder sql = new StringBuilder();
        StringBuilder fromSql = new StringBuilder();
        StringBuilder whereSql = new StringBuilder();

        // Insert sql basic part|
        // "SELECT id,name,ingredients,process,favorite,rating,img_name,abv,calories,glass,category"
        sql.append("SELECT");
        for (int i = 0; i < columns.length; i++) {
            sql.append((i == 0 ? " t2." : ", t2.") + columns[i]);
        }

        // WHERE select TABLE
        String selectWord = "SELECT " + ROW_ID + " FROM " + table + " where " + "trim(UPPER(" + ROW_TWO_INGRED + ")) ";
        // Each word gets its own subquery returning the ids whose ingredients or name contain it.
        // Because of the OR, a recipe yields one row per word even when both columns match.
        fromSql.append(selectWord + "like '%" + ((String) wordArray[0]).toUpperCase(Locale.ITALIAN).replace("'", "''").trim() + "%'" + " or " + "trim(UPPER(" + ROW_ONE_NAME + ")) " + "like '%" + ((String) wordArray[0]).toUpperCase(Locale.ITALIAN).replace("'", "''").trim() + "%'");
        // UNION ALL keeps duplicate ids, so an id appears once for each word it matches.
        for (int i = 1; i < wordArray.length; i++) {
            fromSql.append(" UNION ALL " + selectWord + "like '%" + ((String) wordArray[i]).toUpperCase(Locale.ITALIAN).replace("'", "''").trim() +
                    "%'" + " or " + "trim(UPPER(" + ROW_ONE_NAME + ")) " + "like '%" + ((String) wordArray[i]).toUpperCase(Locale.ITALIAN).replace("'", "''").trim() +
                    "%'");
        }
        // Grouping by id counts how many words each recipe matched.
        fromSql.insert(0, "SELECT " + ROW_ID + ", count(*) as occurrence FROM ( ")
                .append(" ) group by " + ROW_ID + " order by occurrence desc");


        // WHERE select TABLE
        whereSql.append("t1.id=t2.id and occurrence = " + wordArray.length);

        // FROM (query) table t1
        sql.append(" FROM ")
                .append("(" + fromSql.toString() + ")")
                .append(" t1, ");

        // WHERE table
        sql.append(table + " t2")
                .append(" " + "WHERE" + " ")
                .append(whereSql.toString());

        // The outer join keeps only recipes whose count equals the number of words, so every word
        // must match. For "gin lime", a recipe with gin in its name and lime in its ingredients
        // counts 2 and is kept; one with only gin counts 1 and is dropped.
        String sqlString = sql.toString();

        try {
            if(!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.rawQuery(sqlString, null);
            cursor.moveToFirst();

            // newCocktailObject returns null for online rows in another language; those are
            // skipped.
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject c = newCocktailObject(cursor, cType);
                    if (c != null) {
                        cocktails.add(c);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }


        return cocktails;

    }

    /**
     * Metodo generico per la ricerca di Cocktail
     *
     * @param ingredients, the string array
     * @return the ArrayList<CocktailObject>
     */
    public ArrayList<CocktailObject> searchCocktailByIngredients(String[] ingredients, int cType) {

        ArrayList<CocktailObject> cocktails = new ArrayList<CocktailObject>();

        // An empty array gives an empty list; a null array throws here.
        if (ingredients.length == 0) {
            return cocktails;
        }

        Cursor cursor = null;

        String[] columns = newSelect(cType);
        String table = selectTable(cType);

        StringBuilder sql = new StringBuilder();
        StringBuilder fromSql = new StringBuilder();
        StringBuilder whereSql = new StringBuilder();

        // Insert sql basic part|
        // "SELECT id,name,ingredients,process,favorite,rating,img_name,abv,calories,glass,category"
        sql.append("SELECT");
        for (int i = 0; i < columns.length; i++) {
            sql.append((i == 0 ? " t2." : ", t2.") + columns[i]);
        }

        // WHERE select TABLE
        String selectWord = "SELECT " + ROW_ID + " FROM " + table + " where " + "trim(UPPER(" + ROW_TWO_INGRED + ")) ";
        // Same scheme as the generic search, but only the ingredients column is searched. An empty
        // ingredient string gives '%%', which matches every non-null ingredient list.
        fromSql.append(selectWord + "like '%" + ingredients[0].toUpperCase(Locale.ITALIAN).replace("'", "''").trim() + "%'");
        for (int i = 1; i < ingredients.length; i++) {
            fromSql.append(" UNION ALL " + selectWord + "like '%" + ingredients[i].toUpperCase(Locale.ITALIAN).replace("'", "''").trim() + "%'");
        }
        fromSql.insert(0, "SELECT " + ROW_ID + ", count(*) as occurrence FROM ( ")
                .append(" ) group by " + ROW_ID + " order by occurrence desc");


        // WHERE select TABLE
        whereSql.append("t1.id=t2.id and occurrence = " + ingredients.length);

        // FROM (query) table t1
        sql.append(" FROM ")
                .append("(" + fromSql.toString() + ")")
                .append(" t1, ");

        // WHERE table
        sql.append(table + " t2")
                .append(" " + "WHERE" + " ")
                .append(whereSql.toString());

        // Only recipes containing every ingredient survive. For ["rum","mint"], a recipe with both
        // counts 2 and matches the length 2; one with only rum counts 1 and is dropped.
        String sqlString = sql.toString();

        try {
            if(!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.rawQuery(sqlString, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject c = newCocktailObject(cursor, cType);
                    if (c != null) {
                        cocktails.add(c);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }


        return cocktails;

    }

    /**
     * Metodo che ritorna la Data dell'ultimo inserimento derivante da DB online
     *
     * @return data dell'ultimo inserimento
     */
    public Date getLastOnlineDate() {

        String[] columns = new String[]{
                ROW_DATE_INSERT
        };

        String table = TABLE_NAME_COCKTAIL_ONLINE;
        String orderBy = ROW_DATE_INSERT + " DESC";

        // The epoch is returned when the online table is empty or the query fails.
        Date lastDate = new Date(0);

        Cursor cursor = null;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            // Sorting by insert date in descending order puts the newest row first; only that
            // first value is read.
            cursor = db.query(
                    table,
                    columns,
                    null,
                    null,
                    null,
                    null,
                    orderBy
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastDate.setTime(cursor.getLong(0));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());

        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        return lastDate;
    }

    public ArrayList<CocktailObject> getAllCocktails(int cType) {

        ArrayList<CocktailObject> cocktails = new ArrayList<>();
        // The user's recipes are read by the helper. There is no catch here, so its exceptions
        // reach the caller, but the handle is still closed.
        if (cType == 1) {
            try {
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                return helper.getAllMyCocktails(db, DB_VERSION);
            } finally {
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        String[] columns = newSelect(cType);
        String table = selectTable(cType);
        String orderBy = ROW_ONE_NAME;

        Cursor cursor = null;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.query(
                    table,
                    columns,
                    null,
                    null,
                    null,
                    null,
                    orderBy
            );

            // An empty table leaves the cursor after the last row, and the list stays empty.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject c = newCocktailObject(cursor, cType);
                    if (c != null) {
                        cocktails.add(c);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());

        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }


        return cocktails;
    }

    /**
     * Metodo che utilizza l'ID per tornare in indietro il Cocktail
     *
     * @param cId                  the {@link Long} l'id per ottenere il Cocktail
     * @return the {@link CocktailObject}
     */
    public CocktailObject getCocktail(Long cId, int cType) {

        CocktailObject cocktail = null;

        Cursor cursor = null;

        String[] columns = newSelect(cType);
        String table = selectTable(cType);

        // The id is joined into the selection. A null id gives "= null", which matches nothing, so
        // the result is null.
        String selection = ROW_ID + " = " + cId;
        String orderBy = ROW_ONE_NAME;
        String limit = "1"; // just one row to speed up query

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.query(
                    table,
                    columns,
                    selection,
                    null,
                    null,
                    null,
                    orderBy,
                    limit
            );
            // Null is also returned for an online row whose language does not match, because
            // newCocktailObject returns null for it.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    cocktail = newCocktailObject(cursor, cType);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());

        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        return cocktail;
    }

    /**
     * Metodo che ritorna in forma di Array la lista di tutti i Cocktail
     * marchiati come "preferiti"
     *
     * @param cType il tipo di select richiesta
     * @return an array of the all favorites
     */
    public ArrayList<CocktailObject> getAllFavorite(int cType) {

        ArrayList<CocktailObject> cocktails = new ArrayList<>();

        String[] columns = newSelect(cType);
        String table = selectTable(cType);
        // Favorites are rows whose favorite column is exactly 1.
        String selection = ROW_FOUR_FAV + "=" + 1;
        String orderBy = ROW_ONE_NAME;

        Cursor cursor = null;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.query(
                    table,
                    columns,
                    selection,
                    null,
                    null,
                    null,
                    orderBy
            );
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject c = newCocktailObject(cursor, cType);
                    if (c != null) {
                        cocktails.add(c);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e(TAG, e.toString());

        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        return cocktails;
    }

    public ArrayList<CocktailObject> getFromCategory(String category) {

        ArrayList<CocktailObject> cocktails = new ArrayList<>();

        // Categories are searched in the table chosen by this type, read with its own column list.
        int cType = CocktailObject.CType.LOCAL.getValue();

        String[] columns = newSelect(cType);
        String table = selectTable(cType);
        // The category is matched as a substring with its quotes doubled. A null category is
        // joined as the text null, giving the pattern '%null%'.
        String selection = ROW_TEN_CATEGORY + " like " + "'%"
                + (category != null ? category.replace("'", "''") : category) + "%'";
        String orderBy = ROW_ONE_NAME;

        Cursor cursor = null;

        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            cursor = db.query(
                    table,
                    columns,
                    selection,
                    null,
                    null,
                    null,
                    orderBy
            );
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    CocktailObject c = newCocktailObject(cursor, cType);
                    if (c != null) {
                        cocktails.add(c);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            Log.e(TAG, e.toString());

        } finally {
            try {
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        return cocktails;
    }

    /**
     * Closes the shared handle if it is open; later calls reopen it on demand.
     */
    public void closeDB() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private String[] newSelect(int cType) {
        // An unknown type gets an empty column list.
        String[] columns = {};
        switch (cType) {
            case 0: {
                // Built-in recipe columns; indices 5 to 10 are read as rating, image, ABV,
                // calories, glass and category.
                columns = new String[]{
                        ROW_ID,
                        ROW_ONE_NAME,
                        ROW_TWO_INGRED,
                        ROW_THREE_PROCESS,
                        ROW_FOUR_FAV,
                        ROW_FIVE_RATING,
                        ROW_SIX_IMG,
                        ROW_SEVEN_ABV,
                        ROW_EIGHT_CALORIES,
                        ROW_NINE_GLASS,
                        ROW_TEN_CATEGORY
                };
                break;
            }
            case 1: {
                // User recipe columns; indices 5 to 9 are read as online flag, remote id,
                // approval, insert date and username.
                columns = new String[]{
                        ROW_ID,
                        ROW_ONE_NAME,
                        ROW_TWO_INGRED,
                        ROW_THREE_PROCESS,
                        ROW_FOUR_FAV,
                        ROW_ONLINE,
                        ROW_ID_ONLINE,
                        ROW_APPROVED,
                        ROW_DATE_INSERT,
                        ROW_USERNAME
                };
                break;
            }
            case 2: {
                // Online recipe columns; indices 9 to 13 are read as email, username, language,
                // approval and insert date.
                columns = new String[]{
                        ROW_ID,
                        ROW_ONE_NAME,
                        ROW_TWO_INGRED,
                        ROW_THREE_PROCESS,
                        ROW_FOUR_FAV,
                        ROW_FIVE_RATING,
                        ROW_SIX_IMG,
                        ROW_SEVEN_ABV,
                        ROW_EIGHT_CALORIES,
                        ROW_EMAIL,
                        ROW_USERNAME,
                        ROW_LANGUAGE,
                        ROW_APPROVED,
                        ROW_DATE_INSERT
                };
                break;
            }
        }
        return columns;
    }

    private String selectTable(int cType) {
        // Any type other than 1 or 2 resolves to the current language table.
        String table = current_table_cocktail;
        switch (cType) {
            case 0: {
                table = current_table_cocktail;
                break;
            }
            case 1: {
                table = TABLE_NAME_MY_COCKTAIL;
                break;
            }
            case 2: {
                table = TABLE_NAME_COCKTAIL_ONLINE;
                break;
            }
        }
        return table;
    }

    /**
     * Metodo privato che fornisce istanza del CocktailObject dal cursor ottenuto
     *
     * @param cursor, the android.database.Cursor
     * @return the {@link CocktailObject}, or null for an online cocktail in another language
     */
    private CocktailObject newCocktailObject(Cursor cursor, int cType) {
        // The first five columns are the same for every type, so they are read before the
        // type-specific part.
        CocktailObject c = new CocktailObject();
        c.setId(cursor.getLong(0));
        c.setName(cursor.getString(1));
        c.setIngredients(cursor.getString(2));
        c.setProcess(cursor.getString(3));
        c.setFavorite(cursor.getInt(4));
        switch (cType) {
            case 0: {
                c.setRating(cursor.getInt(5));
                c.setImageName(cursor.getString(6));
                c.setAbv(cursor.getString(7));
                c.setCalories(cursor.getString(8));
                c.setGlass(cursor.getString(9));
                c.setCategories(cursor.getString(10));
                break;
            }
            case 1: {
                c.setOnline(cursor.getInt(5));
                c.setIdOnline(cursor.getLong(6));
                c.setApproved(cursor.getInt(7));
                c.setInsertdate(cursor.getLong(8));
                c.setUsername(cursor.getString(9));
                break;
            }
            case 2: {
                c.setRating(cursor.getInt(5));
                c.setImageName(cursor.getString(6));
                c.setAbv(cursor.getString(7));
                c.setCalories(cursor.getString(8));
                c.setEmail(cursor.getString(9));
                c.setUsername(cursor.getString(10));
                String lang = cursor.getString(11);
                // A row is dropped (null) when both languages are known and either the app
                // language is neither "it" nor "en", or the row's language differs, ignoring case.
                // For example, with "en", a row in "IT" is dropped and a row in "EN" is kept. A
                // row with no language is kept, and no language is set on it.
                if (language != null && lang != null) {
                    boolean isSupportedLanguage = language.equalsIgnoreCase("it")
                            || language.equalsIgnoreCase("en");
                    if (!isSupportedLanguage || !lang.equalsIgnoreCase(language)) {
                        return null;
                    }
                    c.setLanguage(lang);
                }
                c.setApproved(cursor.getInt(12));
                c.setInsertdate(cursor.getLong(13));
                // Online rows are stored under their remote id, so the local id doubles as the
                // remote id.
                c.setIdOnline(c.getId());
                break;
            }
        }
        return c;
    }

}
