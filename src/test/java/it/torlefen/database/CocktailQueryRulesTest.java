/*
 * Checks the database manager's search queries, the upgrade that carries user marks over, a
 * manager that keeps working after its connection was closed, and the text formatting applied when
 * a cocktail is saved. Each test starts from a fresh database. withMineAndOnline adds known rows
 * to the user table and the online table beside the bundled ones. Search mode 0 targets the
 * bundled table of the current language, mode 1 the user's cocktails, and mode 2 the online
 * cocktails. A language change is written to preferences, and a new manager is built before the
 * next search.
 */
package it.torlefen.database;

import static it.torlefen.AppHost.storedInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import it.torlefen.AppHost;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.util.SaveCocktailUtil;

/** The search SQL, the upgrade carry-over and the saved-cocktail formatting. */
@RunWith(RobolectricTestRunner.class)
public class CocktailQueryRulesTest {

    private Context ctx;

    @Before
    public void setUp() {
        // Resetting before each test keeps rows inserted by one test out of the next test's
        // counts.
        AppHost.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * The value is committed synchronously, so a manager created right after this call sees the
     * new language.
     */
    private void language(String lang) {
        ctx.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("Cocktail.LANGUAGE_CURRRENT", lang).commit();
    }

    /**
     * The names are sorted so the assertions do not depend on the order in which the query returns
     * rows.
     */
    private static List<String> names(List<CocktailObject> found) {
        List<String> names = new ArrayList<>();
        for (CocktailObject c : found) {
            names.add(c.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** Fills my cocktails and the online table with one vodka-and-lime and one vodka-only cocktail. */
    private AABDatabaseManager withMineAndOnline() {
        // Ingredients are written one per line with a space before each break, the same layout the
        // saving code produces.
        AABDatabaseManager db = new AABDatabaseManager(ctx);
        db.insertMyCocktail(new CocktailObject("Lime Vodka", "Vodka \nLime juice", "Stir."));
        db.insertMyCocktail(new CocktailObject("Vodka Soda", "Vodka \nSeltz", "Stir."));
        ArrayList<RemoteCocktail> online = new ArrayList<>();
        for (String name : new String[]{"Green Mule", "Vodka Tonic"}) {
            RemoteCocktail r = new RemoteCocktail();
            // The ids come from the list size, so the two rows get 100 and 101.
            r.id = (long) (100 + online.size());
            r.name = name;
            r.ingredients = name.equals("Green Mule") ? "Vodka \nLime juice" : "Vodka \nTonic water";
            r.lang = "en";
            // Status 0 and approved 1 are the values under which online rows are kept (see
            // OnlineCocktailRulesTest).
            r.status = 0;
            r.approved = 1;
            r.insertdate = new Date();
            online.add(r);
        }
        db.insertOnlineCocktail(online);
        return db;
    }

    @Test
    public void wordSearchNeedsEveryWordInNameOrIngredients() {
        AABDatabaseManager db = withMineAndOnline();
        // The doubled space and mixed case make no difference, and every word must match in the
        // name or the ingredients.
        assertEquals(Arrays.asList("Cosmopolitan", "Moscow Mule"), names(db.searchCocktailGeneric("vodka  LIME", 0)));
        assertEquals(Arrays.asList("Moscow Mule"), names(db.searchCocktailGeneric("mule vodka", 0)));
        assertEquals(Arrays.asList("Lime Vodka"), names(db.searchCocktailGeneric("lime vodka", 1)));
        assertEquals(Arrays.asList("Green Mule"), names(db.searchCocktailGeneric("lime vodka", 2)));
        // A query with only blanks returns no rows rather than everything.
        assertEquals(0, db.searchCocktailGeneric("   ", 0).size());
        // A word containing an apostrophe yields an empty list, not an SQL error.
        assertEquals(0, db.searchCocktailGeneric("o'clock vodka", 0).size());
        // The Italian table says "Soda" where the English one says "Seltz".
        assertEquals(0, db.searchCocktailGeneric("soda", 0).size());
        language("it");
        // After switching to Italian, the same word matches in the Italian table.
        assertEquals(Arrays.asList("Americano", "Mojito", "Spritz"),
                names(new AABDatabaseManager(ctx).searchCocktailGeneric("soda", 0)));
    }

    @Test
    public void ingredientSearchNeedsEveryIngredient() {
        AABDatabaseManager db = withMineAndOnline();
        String[] vodkaLime = {"Vodka", "Lime juice"};
        // Every ingredient given must be present, so adding Lime juice drops Espresso Martini from
        // the Vodka-only result.
        assertEquals(Arrays.asList("Cosmopolitan", "Moscow Mule"), names(db.searchCocktailByIngredients(vodkaLime, 0)));
        assertEquals(Arrays.asList("Cosmopolitan", "Espresso Martini", "Moscow Mule"),
                names(db.searchCocktailByIngredients(new String[]{"Vodka"}, 0)));
        assertEquals(Arrays.asList("Lime Vodka"), names(db.searchCocktailByIngredients(vodkaLime, 1)));
        assertEquals(Arrays.asList("Green Mule"), names(db.searchCocktailByIngredients(vodkaLime, 2)));
        // a name is no ingredient
        assertEquals(0, db.searchCocktailByIngredients(new String[]{"Mule"}, 0).size());
        language("it");
        // In Italian the ingredient names must be given in their Italian form.
        assertEquals(Arrays.asList("Moscow Mule"), names(new AABDatabaseManager(ctx)
                .searchCocktailByIngredients(new String[]{"Ginger Beer", "Succo di lime"}, 0)));
        // An ingredient with an apostrophe yields an empty result rather than an error.
        assertEquals(0, new AABDatabaseManager(ctx).searchCocktailByIngredients(new String[]{"Succo d'arancia"}, 0).size());
    }

    @Test
    public void upgradeKeepsFavouritesRatingsAndMyCocktails() {
        withMineAndOnline();
        CustomSQLiteOpenHelper helper = CustomSQLiteOpenHelper.getInstance(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The favourites and ratings are set with raw SQL on different ids in each language table,
        // so the checks below can show the marks being shared.
        db.execSQL("UPDATE table_cocktail_it SET favorite = 1 WHERE id = 3");
        db.execSQL("UPDATE table_cocktail_eng SET favorite = 1 WHERE id = 5");
        db.execSQL("UPDATE table_cocktail_eng SET rating = 4 WHERE id = 2");
        db.execSQL("UPDATE table_cocktail_it SET rating = 2 WHERE id = 7");
        db.execSQL("UPDATE table_my_cocktail SET ROW_ONLINE = 2, ROW_ID_ONLINE = 77, ROW_USERNAME = 'me', favorite = 1 WHERE name = 'Lime Vodka'");

        // onUpgrade is called directly on the open database, without a real version change.
        helper.onUpgrade(db, 60, 61);

        // A mark set in only one language table ends up in both, while unmarked id 4 stays 0.
        for (String table : new String[]{"table_cocktail_it", "table_cocktail_eng"}) {
            assertEquals(table, 1, storedInt(ctx, table, "favorite", 3));
            assertEquals(table, 1, storedInt(ctx, table, "favorite", 5));
            assertEquals(table, 0, storedInt(ctx, table, "favorite", 4));
            assertEquals(table, 4, storedInt(ctx, table, "rating", 2));
            assertEquals(table, 2, storedInt(ctx, table, "rating", 7));
        }
        // The lookup by name ignores case. The online flag, online id, username and favourite of
        // the user's cocktail all survive the upgrade.
        CocktailObject mine = new AABDatabaseManager(ctx).getMyCocktailByName("lime vodka");
        assertEquals("Vodka \nLime juice", mine.getIngredients());
        assertEquals(2, mine.getOnline());
        assertEquals(Long.valueOf(77), mine.getIdOnline());
        assertEquals("me", mine.getUsername());
        assertEquals(1, mine.getFavorite());
        assertEquals(0, new AABDatabaseManager(ctx).getMyCocktailByName("vodka soda").getFavorite());
        // Both of the user's cocktails are still present after the upgrade.
        assertEquals(2, new AABDatabaseManager(ctx).getAllCocktails(1).size());
    }

    @Test
    public void oneManagerKeepsWorkingAfterItsConnectionWasClosed() {
        AABDatabaseManager db = new AABDatabaseManager(ctx);
        // The first call is made on its own so that the following calls run on a manager whose
        // earlier connection is already closed.
        db.getCocktail(3L, 0);
        assertTrue(db.getFromCategory("LongDrink").size() > 0);
        db.updateFavorite(3, 1, 0);
        assertEquals(1, storedInt(ctx, "table_cocktail_eng", "favorite", 3));
        assertEquals(1, db.getAllFavorite(0).size());
    }

    @Test
    public void savedCocktailGetsCapitalisedWordsAndIngredientLines() {
        MaterialActivity activity = AppHost.start();
        // Dashes split the ingredients. For "  mY neW  drink ", trimming, collapsing spaces and
        // capitalising each word give "My New Drink". Each ingredient starts with a capital letter
        // and the rest is lower case.
        CocktailObject saved = new SaveCocktailUtil(activity).saveCocktail(false, "  mY neW  drink ",
                "WHITE rum 4 cl - lime JUICE-  mint leaves ", "stir WELL.", null);
        // Mode 1 reads the saved cocktail back from the user's table by the id that saveCocktail
        // returned.
        CocktailObject stored = new AABDatabaseManager(ctx).getCocktail(saved.getId(), 1);
        assertEquals("My New Drink", stored.getName());
        assertEquals("White rum 4 cl \nLime juice \nMint leaves", stored.getIngredients());
        assertEquals("Stir well.", stored.getProcess());
    }
}
