/*
 * Feeds server cocktails to the database manager and checks where they land. Some go to the local
 * online table, which is read with mode 2. Others go to the user's own cocktails, which are read
 * with mode 1. An update is decided by the server id and the insert date, and a status of 1
 * removes the row. A row whose email hash matches the stored user is also mirrored into the user's
 * cocktails. Each test starts from a fresh database.
 */
package it.torlefen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import it.torlefen.AppHost;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.util.UserEmailFetcher;

/** How downloaded server cocktails land in the local online table and in my cocktails. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCocktailRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        AppHost.freshDatabase();
    }

    /**
     * Ingredients, language and approval are fixed here, so each test only varies the id, name,
     * process, date, visibility and status.
     */
    private static RemoteCocktail remote(long id, String name, String process, long date, int visible, int status) {
        RemoteCocktail c = new RemoteCocktail();
        c.setId(id);
        c.setName(name);
        c.setIngredients("Gin \nLime");
        c.setProcess(process);
        c.setLang("en");
        c.setInsertdate(new Date(date));
        c.setVisible(visible);
        c.setApproved(1);
        c.setStatus(status);
        return c;
    }

    private ArrayList<CocktailObject> mine() {
        return new AABDatabaseManager(ctx).getAllCocktails(1);
    }

    /**
     * The return value is the number of newly added rows; updates and deletions do not count.
     */
    private long insertMine(RemoteCocktail... cocktails) {
        return new AABDatabaseManager(ctx).insertMyCocktailOnline(new ArrayList<>(Arrays.asList(cocktails)));
    }

    @Test
    public void myCocktailFromServerIsAddedThenUpdatedOnlyByANewerOne() {
        // Both are new, so the count is 2. Visible 1 stores online flag 2 and visible 0 stores 1.
        // Blue Sun comes first in the read-back list.
        assertEquals(2, insertMine(remote(5, "Red Moon", "Shake", 1000, 1, 0), remote(6, "Blue Sun", "Stir", 1000, 0, 0)));
        CocktailObject blue = mine().get(0);
        CocktailObject red = mine().get(1);
        assertEquals(Long.valueOf(5), red.getIdOnline());
        assertEquals(2, red.getOnline());
        assertEquals(1, blue.getOnline());
        assertEquals(Long.valueOf(1000), red.getInsertdate());

        // A later date (2000 against 1000) for id 5 updates the existing row in place, so no new
        // row is counted.
        assertEquals(0, insertMine(remote(5, "Red Moon", "Stir slowly", 2000, 1, 0)));
        assertEquals("Stir slowly", mine().get(1).getProcess());
        assertEquals(Long.valueOf(2000), mine().get(1).getInsertdate());

        // An older date (1500 against 2000) leaves the stored row unchanged and adds no duplicate.
        insertMine(remote(5, "Red Moon", "Old text", 1500, 1, 0));
        assertEquals("Stir slowly", mine().get(1).getProcess());
        assertEquals(2, mine().size());
    }

    @Test
    public void suspendedMyCocktailIsDeletedByOnlineIdOrByName() {
        insertMine(remote(5, "Red Moon", "Shake", 1000, 1, 0));
        CocktailObject local = new CocktailObject("Blue Sun", "Gin", "Stir");
        new AABDatabaseManager(ctx).insertMyCocktail(local);

        // Status 1 removes Red Moon by its online id. It also removes the local Blue Sun, which
        // has no online id, by matching "blue sun" without regard to case.
        assertEquals(0, insertMine(remote(5, "Red Moon", "Shake", 2000, 1, 1), remote(9, "blue sun", "Stir", 2000, 1, 1)));

        assertTrue(mine().isEmpty());
    }

    @Test
    public void onlineCocktailsAreKeptUnderTheServerIdWithTheirFavoriteAndOwnOnesMirrored() {
        // The stored hash becomes the own email. A server cocktail carrying this hash is copied
        // into the user's cocktails as well.
        String sha = UserEmailFetcher.storeSharedPreferencesEmailSHA("someone@example.org", ctx);
        RemoteCocktail own = remote(5, "Red Moon", "Shake", 1000, 1, 0);
        own.setEmail(sha);
        RemoteCocktail other = remote(8, "Blue Sun", "Stir", 1000, 1, 0);
        other.setEmail("another");
        new AABDatabaseManager(ctx).insertOnlineCocktail(new ArrayList<>(Arrays.asList(own, other)));
        // The favourite is set in the online table, which is addressed with mode 2 and server id
        // 8.
        new AABDatabaseManager(ctx).updateFavorite(8, 1, 2);

        other.setProcess("Stir slowly");
        // Writing the same server id again replaces the process text but keeps the favourite that
        // was set locally.
        new AABDatabaseManager(ctx).insertOnlineCocktail(new ArrayList<>(Arrays.asList(other)));

        CocktailObject stored = new AABDatabaseManager(ctx).getCocktail(8L, 2);
        assertEquals("Stir slowly", stored.getProcess());
        assertEquals(1, stored.getFavorite());
        assertEquals(2, new AABDatabaseManager(ctx).getAllCocktails(2).size());
        assertEquals(1, mine().size());
        assertEquals(Long.valueOf(5), mine().get(0).getIdOnline());

        // Status 1 on the user's own cocktail also removes its mirrored copy.
        own.setStatus(1);
        new AABDatabaseManager(ctx).insertOnlineCocktail(new ArrayList<>(Arrays.asList(own)));
        assertTrue(mine().isEmpty());
    }

    @Test
    public void suspendedOrUnapprovedOnlineCocktailIsNotWrittenBack() {
        RemoteCocktail a = remote(8, "Blue Sun", "Stir", 1000, 1, 0);
        RemoteCocktail b = remote(9, "Red Moon", "Shake", 1000, 1, 0);
        new AABDatabaseManager(ctx).insertOnlineCocktail(new ArrayList<>(Arrays.asList(a, b)));
        // Suspending one row and unapproving the other empties the online table, so neither row is
        // kept.
        a.setStatus(1);
        b.setApproved(0);
        new AABDatabaseManager(ctx).insertOnlineCocktail(new ArrayList<>(Arrays.asList(a, b)));
        assertTrue(new AABDatabaseManager(ctx).getAllCocktails(2).isEmpty());
    }
}
