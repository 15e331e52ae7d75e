/*
 * Runs the online flows against a local CocktailServer that is created and started for each test.
 * Its URL is written to the SERVER_URL preference, and a com.google account is registered so the
 * app finds an email and sends its SHA hash. Tests seed server records with plain JSON POSTs and
 * drive fragments by calling onOptionsItemSelected with RoboMenuItem. They then compare the
 * server's record maps, the local AABDatabaseManager rows and the snackbar text. Request
 * completion is detected by polling. assertList waits until the list rows match, awaitRequests
 * waits until no ProgressDialog is showing, and confirm clicks a dialog's positive button and then
 * waits. Because @Before runs startServer, the URL and the account exist before any test starts
 * the app.
 */
package it.torlefen;

import static it.torlefen.AppHost.current;
import static it.torlefen.AppHost.latestDialog;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.pull;
import static it.torlefen.AppHost.snackText;
import static it.torlefen.AppHost.tapRow;
import static it.torlefen.AppHost.texts;
import static it.torlefen.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.fragment.InfoFragment;
import it.torlefen.fragment.MainFragment;
import it.torlefen.fragment.MyCocktailFragment;
import it.torlefen.fragment.OnlineCocktailFragment;
import it.torlefen.fragment.SubmitCocktailFragment;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.rest.RestManager;
import it.torlefen.util.UserEmailFetcher;
import server.CocktailServer;

/** The online jobs (submit, sync, online list, like, owner's edit/delete, approve) run against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    /**
     * Server records are compared against the hash of this address, which the app sends in place
     * of the address itself.
     */
    private static final String EMAIL = "someone@example.org";
    private static final String SHA = UserEmailFetcher.getSHA(EMAIL);

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Both the server and its URL are replaced in each startServer run and stopped in stopServer,
     * so records never carry over between tests.
     */
    private CocktailServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new CocktailServer(0);
        url = server.start();
        // The key has to match the one the app reads. commit stores it synchronously, so it is
        // present when AppHost.start runs.
        prefs().edit().putString("SERVER_URL", url).commit();
        // The shadow AccountManager gets a com.google account, which is where the app finds the
        // user's email.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account(EMAIL, "com.google"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void submitSendsTheCocktailOnceAndRefusesAnEmptyUserName() {
        MaterialActivity activity = AppHost.start();
        SubmitCocktailFragment submit = open(activity, SubmitCocktailFragment.class);
        View form = submit.getView();
        ((EditText) form.findViewById(R.id.name)).setText("blue sky");
        ((EditText) form.findViewById(R.id.ingredients)).setText("Gin-Blue curacao");
        ((EditText) form.findViewById(R.id.process)).setText("shake with ice");

        // The first send has no user name in the dialog. Confirming is refused with
        // submit_cocktail_user_required, and the server receives no record.
        submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        confirm(latestDialog());
        assertEquals(ctx.getString(R.string.submit_cocktail_user_required), snackText(activity));
        assertTrue(server.getRecords().isEmpty());

        submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("Mario");
        // With a user name, exactly one record arrives: the name is capitalised to "Blue Sky", the
        // dialog's user name is kept, and the email field holds the hash. The server's id is
        // stored as idOnline on the local copy.
        confirm(dialog);
        assertEquals(1, server.getRecords().size());
        Map<String, String> record = server.getRecords().get(0);
        assertEquals("Blue Sky", record.get("name"));
        assertEquals("Mario", record.get("username"));
        assertEquals(SHA, record.get("email"));
        assertEquals(ctx.getString(R.string.cocktail_sent), snackText(activity));
        assertEquals(Long.valueOf(record.get("id")), new AABDatabaseManager(activity).getMyCocktailByName("Blue Sky").getIdOnline());

        // Sending the same cocktail again still leaves a single server record, so a resend matches
        // the existing record instead of adding one.
        submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        confirm(latestDialog());
        assertEquals(1, server.getRecords().size());

        // a refused edit keeps the stored cocktail
        ((EditText) form.findViewById(R.id.process)).setText(" ");
        // The blank process is refused before any dialog opens, so no confirm is needed. The local
        // cocktail keeps its stored name.
        submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        assertEquals(ctx.getString(R.string.processRequired), snackText(activity));
        assertEquals("Blue Sky", new AABDatabaseManager(activity).getMyCocktailByName("Blue Sky").getName());
    }

    @Test
    public void sendingAgainFindsACocktailWhoseNameHasAnAmpersand() {
        // Calls RestManager directly, twice, with a name containing an ampersand. The second call
        // has to find the first record, so the server count stays at 1 and the stored name keeps
        // the ampersand intact.
        RemoteCocktail c = new RemoteCocktail();
        c.setName("Rock & Roll");
        c.setIngredients("Gin \nLime");
        c.setEmail(SHA);
        new RestManager(ctx).sentCocktail(c);
        new RestManager(ctx).sentCocktail(c);
        assertEquals(1, server.getRecords().size());
        assertEquals("Rock & Roll", server.getRecords().get(0).get("name"));
    }

    @Test
    public void myCocktailsRefreshBringsTheUsersServerCocktails() throws IOException {
        // One record belongs to this user's hash and one to another hash. Only the user's own
        // record appears in the list, and the empty-list placeholder is hidden.
        seed("Red Moon", SHA, "2024-01-10 10:00:00", 1, 1);
        seed("Other One", UserEmailFetcher.getSHA("other@example.org"), "2024-01-11 10:00:00", 1, 1);
        MaterialActivity activity = AppHost.start();

        Fragment mine = open(activity, MyCocktailFragment.class);

        assertList(mine, "Red Moon");
        assertEquals(View.GONE, mine.getView().findViewById(R.id.noCocktailRelative).getVisibility());
    }

    @Test
    public void onlineListDownloadsApprovedNewestFirstThenOnlyNewerThenAllOnPull() throws Exception {
        // Two approved records and one that is neither approved nor visible. The first download
        // lists only the approved two, newest first.
        seed("Alpha", null, "2024-01-01 10:00:00", 1, 1);
        seed("Bravo", null, "2024-02-01 10:00:00", 1, 1);
        seed("Waiting", null, "2024-02-15 10:00:00", 0, 0);
        MaterialActivity activity = AppHost.start();

        Fragment online = open(activity, OnlineCocktailFragment.class);
        assertList(online, "Bravo", "Alpha");

        // One record newer than Bravo and one older are added. Reopening the list fetches only
        // records newer than the newest one held, so Delta appears but Echo does not.
        seed("Delta", null, "2024-03-01 10:00:00", 1, 1);
        seed("Echo", null, "2024-01-15 10:00:00", 1, 1);
        open(activity, MainFragment.class);
        online = open(activity, OnlineCocktailFragment.class);
        assertList(online, "Delta", "Bravo", "Alpha");

        // A pull reloads everything, so Echo joins and the adapter reaches four items; waitFor
        // holds until that count is reached.
        pull(online.getView().findViewById(R.id.swipeRefreshLayout));
        RecyclerView list = online.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(3); // three rows fill the screen: scrolled to the end, the fourth shows
        // After scrolling to the end, the newest row, Delta, leaves the screen, and the rows shown
        // are the other three in date order.
        assertList(online, "Bravo", "Echo", "Alpha");
    }

    @Test
    public void likeRaisesTheRankOnTheServerAndAgainLowersIt() throws IOException {
        long id = seed("Alpha", null, "2024-01-01 10:00:00", 1, 1);
        MaterialActivity activity = AppHost.start();
        Fragment online = open(activity, OnlineCocktailFragment.class);
        assertList(online, "Alpha");
        tapRow(online.getView(), "Alpha");
        View detail = current(activity).getView();

        // The first tap on the fab raises the server rank from 0 to 1 and sets favorite to 1 on
        // the local row read with type 2. The second tap brings both back to 0.
        detail.findViewById(R.id.fab).performClick();
        awaitRequests();
        assertEquals("1", record(id).get("rank"));
        assertEquals(1, new AABDatabaseManager(activity).getCocktail(id, 2).getFavorite());
        assertEquals(ctx.getString(R.string.cocktail_sent_like), snackText(activity));

        detail.findViewById(R.id.fab).performClick();
        awaitRequests();
        assertEquals("0", record(id).get("rank"));
        assertEquals(0, new AABDatabaseManager(activity).getCocktail(id, 2).getFavorite());
    }

    @Test
    public void ownerEditsSharedCocktailThroughTheServerAndDeletesIt() throws IOException {
        // A record from another user is seeded first, so the user's record gets a different id and
        // the server holds two records throughout.
        seed("Other One", UserEmailFetcher.getSHA("other@example.org"), "2024-01-01 10:00:00", 0, 0);
        long id = seed("Red Moon", SHA, "2024-01-10 10:00:00", 1, 1);
        MaterialActivity activity = AppHost.start();
        assertList(open(activity, MyCocktailFragment.class), "Red Moon");
        Fragment online = open(activity, OnlineCocktailFragment.class);
        assertList(online, "Red Moon");

        tapRow(online.getView(), "Red Moon");
        // Editing from the online detail and saving sends the change to the server. There the
        // process is updated and approved drops to 0. The record count stays at 2, so the edit
        // updates the record rather than adding one.
        current(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle(1000);
        Fragment edit = current(activity);
        ((EditText) edit.getView().findViewById(R.id.process)).setText("Stir slowly");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        awaitRequests();
        assertEquals("Stir slowly", record(id).get("process"));
        assertEquals("0", record(id).get("approved"));
        assertEquals(2, server.getRecords().size());

        open(activity, MainFragment.class);
        // With no names given, assertList waits for an empty list, because the edited record is no
        // longer approved.
        assertList(open(activity, OnlineCocktailFragment.class)); // awaiting approval again
        Fragment mine = open(activity, MyCocktailFragment.class);
        assertList(mine, "Red Moon");
        tapRow(mine.getView(), "Red Moon");
        // Deleting from the own list and confirming sets the server status to 1 and leaves the
        // local tables of types 1 and 2 empty.
        current(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        confirm(latestDialog());
        assertEquals("1", record(id).get("status"));
        assertEquals(ctx.getString(R.string.cocktail_deleted), snackText(activity));
        assertTrue(new AABDatabaseManager(activity).getAllCocktails(1).isEmpty());
        assertTrue(new AABDatabaseManager(activity).getAllCocktails(2).isEmpty());
    }

    @Test
    public void superUserSeesCocktailsAwaitingApprovalAndApprovesOne() throws IOException {
        seed("Alpha", null, "2024-01-01 10:00:00", 1, 1);
        long id = seed("Waiting", null, "2024-02-15 10:00:00", 0, 0);
        MaterialActivity activity = AppHost.start();
        Fragment info = open(activity, InfoFragment.class);
        View copyright = info.getView().findViewById(R.id.copyright);
        for (int i = 0; i < 5; i++) {
            copyright.performClick();
        }
        AlertDialog password = latestDialog();
        find(password.getWindow().getDecorView(), EditText.class).setText("secret");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Fragment online = open(activity, OnlineCocktailFragment.class);
        // After that, the online list also includes the unapproved record, ordered newest first.
        // Its detail shows the approve action as visible.
        assertList(online, "Waiting", "Alpha");
        tapRow(online.getView(), "Waiting");
        View detail = current(activity).getView();
        View approve = detail.findViewById(R.id.action_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        // Approving sets both approved and visible to 1 on the server record, and the app shows
        // the cocktail_approved snackbar.
        approve.performClick();
        awaitRequests();
        assertEquals("1", record(id).get("approved"));
        assertEquals("1", record(id).get("visible"));
        assertEquals(ctx.getString(R.string.cocktail_approved), snackText(activity));
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** Stores a cocktail on the server as another client would; answers its id. */
    private long seed(String name, String email, String insertdate, int approved, int visible) throws IOException {
        // A LinkedHashMap keeps the fields in insertion order in the JSON body. email may be null
        // for records owned by no hash.
        Map<String, Object> cocktail = new LinkedHashMap<>();
        cocktail.put("name", name);
        cocktail.put("ingredients", "Gin - Lime");
        cocktail.put("process", "Shake");
        cocktail.put("email", email);
        cocktail.put("username", "ann");
        cocktail.put("lang", "en");
        cocktail.put("insertdate", insertdate);
        cocktail.put("visible", visible);
        cocktail.put("approved", approved);
        cocktail.put("status", 0);
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            new ObjectMapper().writeValue(out, cocktail);
        }
        // Reading the response body parses the id the server gave to the new record, which tests
        // use with record().
        try (InputStream in = post.getInputStream()) {
            return new ObjectMapper().readValue(in, Long.class);
        }
    }

    /**
     * Returns the record whose id string equals the given id. Optional.get throws
     * NoSuchElementException when none matches.
     */
    private Map<String, String> record(long id) {
        return server.getRecords().stream().filter(r -> r.get("id").equals(String.valueOf(id))).findFirst().get();
    }

    /**
     * Depth-first search that returns the first view of the requested kind, checking the root
     * itself first. It returns null when nothing matches; it is used to reach the password
     * dialog's text field.
     */
    private static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the list to show these names, in this order, and checks it does. */
    private static void assertList(Fragment list, String... names) {
        // The assertEquals after waitFor repeats the comparison, so a mismatch is reported with
        // the expected and actual row lists.
        waitFor(() -> texts(list.getView(), R.id.textViewName).equals(Arrays.asList(names)));
        assertEquals(Arrays.asList(names), texts(list.getView(), R.id.textViewName));
    }

    /** Waits until the progress dialogs of the app's requests are gone. */
    private static void awaitRequests() {
        // Dialogs that have already closed stay in the shown list, so only ProgressDialogs that
        // are still showing count as pending requests.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click's request begin and show its progress dialog. Otherwise
        // awaitRequests could pass before the request starts.
        AppHost.idle(100);
        awaitRequests();
    }
}
