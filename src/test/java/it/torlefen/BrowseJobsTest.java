/*
 * Drives the app through its browse, detail, random, search-by-ingredients, favourites and
 * category screens. Each test starts a fresh app with AppHost.start, acts through real views,
 * toolbar items or direct onOptionsItemSelected calls, and idles the main looper before reading
 * the screen. Lists are read with names, and tick and confirmSpeech bundle gestures that several
 * steps repeat. Expected values come from the app's bundled cocktails: the ten names in ALL,
 * Spritz stored with id 8, and the category contents. Device features Robolectric lacks, such as
 * installed apps, a speech voice or an accelerometer, are set through shadows before the app looks
 * for them.
 */
package it.torlefen;

import static it.torlefen.AppHost.fragment;
import static it.torlefen.AppHost.install;
import static it.torlefen.AppHost.latestDialog;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.pull;
import static it.torlefen.AppHost.snackText;
import static it.torlefen.AppHost.storedInt;
import static it.torlefen.AppHost.tapRow;
import static it.torlefen.AppHost.texts;
import static it.torlefen.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.adapter.RAdapterIngredients;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.database.DatabaseCocktail;
import it.torlefen.fragment.CategoriesFragment;
import it.torlefen.fragment.CategorySelectedFragment;
import it.torlefen.fragment.DisplayCocktailFragmentParallax;
import it.torlefen.fragment.FavoriteFragment;
import it.torlefen.fragment.MainFragment;
import it.torlefen.fragment.RandomFragment;
import it.torlefen.fragment.SearchIngredientsFragment;
import it.torlefen.fragment.SearchIngredientsTabFragment;
import it.torlefen.model.Category;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.Ingredients;
import it.torlefen.model.RemoteCocktail;

/** Jobs 2-7: browse, detail, random, search by ingredients, favourites, categories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BrowseJobsTest {

    /**
     * The ten bundled cocktails in the main list's first order, which is alphabetical;
     * browseSortsAndSearches compares the whole list with it, and randomOpensOnShake uses it as
     * the set a random pick must fall in.
     */
    static final List<String> ALL = Arrays.asList("Americano", "Cosmopolitan", "Espresso Martini", "Gin Tonic",
            "Irish Coffee", "Mojito", "Moscow Mule", "Pina Colada", "Spritz", "Virgin Mary");

    /**
     * Collects the name TextViews of the rows the RecyclerView has laid out as children, so a list
     * taller than the screen would come back cut short. The 2000dp-tall qualifier on the class
     * leaves room for the lists checked here.
     */
    static List<String> names(View root) {
        return texts(root.findViewById(R.id.my_recycler_view), R.id.textViewName);
    }

    /**
     * Checks three things in order: the first sort, a sort chosen from the order submenu and
     * stored in preferences, and a text search that keeps that stored order and reports an empty
     * result in the snack bar.
     */
    @Test
    public void browseSortsAndSearches() {
        MaterialActivity a = AppHost.start();
        MainFragment main = fragment(a, MainFragment.class);
        assertEquals(ALL, names(main.getView()));
        // Row 0 is Americano in the alphabetical order, so its ingredient line must mention Seltz.
        assertTrue(texts(main.getView(), R.id.textViewIngredient).get(0).contains("Seltz"));

        Menu menu = a.getToolbar().getMenu();
        MenuItem order = menu.findItem(R.id.action_order);
        // Selects the order entry and then its submenu's item 1 by calling the fragment directly.
        // Item 1 puts Virgin Mary first and Cosmopolitan last (index 9 of ten), and saves "abv"
        // under the key checked below.
        main.onOptionsItemSelected(order);
        main.onOptionsItemSelected(order.getSubMenu().getItem(1));
        AppHost.idle(200);
        List<String> byAbv = names(main.getView());
        assertEquals("Virgin Mary", byAbv.get(0));
        assertEquals("Cosmopolitan", byAbv.get(9));
        assertEquals("abv", a.getSharedPreferences().getString("sorting_column_type_0", null));

        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        SearchView sv = (SearchView) search.getActionView();
        // Submits the query with both words. Only Moscow Mule and Cosmopolitan match, and they
        // come back in ABV order rather than alphabetically.
        sv.setQuery("vodka lime", true);
        AppHost.idle(200);
        // still in the saved order: ABV
        assertEquals(Arrays.asList("Moscow Mule", "Cosmopolitan"), names(main.getView()));

        sv.setQuery("whisky cola", true);
        AppHost.idle(200);
        // A query that matches nothing empties the list, and the snack bar must then carry the
        // noCocktailFound text.
        assertEquals(0, names(main.getView()).size());
        assertTrue(snackText(a), snackText(a).contains(a.getString(R.string.noCocktailFound)));
    }

    /**
     * Binds one recycled holder first to a row without ABV and then to a row with ABV. The ABV
     * view must be visible after the second bind, so hiding it for the first row must not carry
     * over.
     */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void listRowShowsAbvAfterARowWithout() {
        MaterialActivity a = AppHost.start();
        CocktailObject noAbv = new CocktailObject("Plain", "Water", "Pour.");
        CocktailObject strong = new CocktailObject("Strong", "Rum", "Pour.");
        strong.setAbv("40");
        // Raw types let the test call onCreateViewHolder and onBindViewHolder without naming
        // RAdapter's holder type; the new RecyclerView only serves as a parent for inflating.
        RecyclerView.Adapter adapter = new RAdapter(a, 0, new ArrayList<>(Arrays.asList(noAbv, strong)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new RecyclerView(a), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.textViewAbv).getVisibility());
    }

    /**
     * Opens Spritz from the main list and checks its detail fields. It then works each action on
     * the detail: the favourite toggle, the mail report, sharing with and without the apps
     * installed, speech, and a category chip.
     */
    @Test
    public void detailShowsCocktailAndActs() {
        MaterialActivity a = AppHost.start();
        tapRow(fragment(a, MainFragment.class).getView(), "Spritz");
        View v = fragment(a, DisplayCocktailFragmentParallax.class).getView();
        assertEquals("Spritz", ((TextView) v.findViewById(R.id.title)).getText().toString());
        assertEquals("Prosecco 9 cl \nAperol 6 cl \nSeltz 3 cl", ((TextView) v.findViewById(R.id.ingredients)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.process)).getText().toString().startsWith("Build in a wine glass"));
        assertEquals("11%", ((TextView) v.findViewById(R.id.abv)).getText().toString());
        assertEquals("170", ((TextView) v.findViewById(R.id.cal)).getText().toString());
        assertEquals("Tumbler", ((TextView) v.findViewById(R.id.glass)).getText().toString());
        ViewGroup chips = v.findViewById(R.id.categoriesHorizontalLayout);
        assertEquals(Arrays.asList(a.getString(R.string.category_Sparklings), a.getString(R.string.category_PreDinner)),
                texts(chips, R.id.categoriesTitle));
        assertNotNull(((ImageView) v.findViewById(R.id.photo_bg)).getDrawable());

        v.findViewById(R.id.fab).performClick();
        // A single tap on the favourite button sets the flag on id 8 in both the English and the
        // Italian table; the second tap clears it again.
        assertEquals(1, storedInt(a, "table_cocktail_eng", "favorite", 8));
        assertEquals(1, storedInt(a, "table_cocktail_it", "favorite", 8));
        v.findViewById(R.id.fab).performClick();
        assertEquals(0, storedInt(a, "table_cocktail_it", "favorite", 8));

        v.findViewById(R.id.action_report_layout).performClick();
        // The report goes out as a chooser around a message/rfc822 intent whose subject ends with
        // the cocktail's name.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Spritz"));

        // Neither sharing app is installed yet, so each button has to show its own snack bar
        // message instead of starting an activity.
        v.findViewById(R.id.action_twitter).performClick();
        assertTrue(snackText(a), snackText(a).contains(a.getString(R.string.noTwitter)));
        v.findViewById(R.id.action_facebook).performClick();
        assertTrue(snackText(a), snackText(a).contains(a.getString(R.string.noFacebook)));

        // The device's part: both apps installed.
        install(a, "com.twitter.android");
        install(a, "com.facebook.katana");
        v.findViewById(R.id.action_twitter).performClick();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet goes out as an ACTION_VIEW on the web intent URL, with the name in upper case
        // in its text.
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=")
                && tweet.getDataString().contains("SPRITZ"));
        v.findViewById(R.id.action_facebook).performClick();
        // The lambda can only capture an effectively final variable, so a one-element array
        // carries the started intent out of it. The Facebook share starts its activity later,
        // hence waitFor.
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("com.facebook.FacebookActivity", share[0].getComponent().getClassName());

        // The device's part: a voice for its language, and the engine reporting itself ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // Five taps on the ingredients open the speech dialog. Here the engine reports ready
        // before the yes, whereas confirmSpeech answers yes first.
        for (int i = 0; i < 5; i++) {
            v.findViewById(R.id.ingredients).performClick();
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the yes, two utterances are expected: the ingredient text, then the process text.
        waitFor(() -> shadowOf(tts).getSpokenTextList().size() == 2);
        assertEquals(Arrays.asList("Prosecco 9 cl \nAperol 6 cl \nSeltz 3 cl",
                "Build in a wine glass over ice and garnish with an orange slice."), shadowOf(tts).getSpokenTextList());

        // Chip 0 is Sparklings, as the chip titles above show. Tapping it opens that category's
        // list, and among the bundled cocktails the list holds only Spritz.
        chips.getChildAt(0).findViewById(R.id.card_view_category).performClick();
        AppHost.idle(500);
        Fragment cat = fragment(a, CategorySelectedFragment.class);
        assertEquals(Arrays.asList("Spritz"), names(cat.getView()));
    }

    /** Five taps and a yes on each opening of a detail; the engine reports its init later. */
    private static TextToSpeech confirmSpeech(MaterialActivity a) {
        // Starts from the main list, so each caller must be back on it. The engine returned is the
        // last one created, which the caller then drives with onInit.
        tapRow(fragment(a, MainFragment.class).getView(), "Spritz");
        for (int i = 0; i < 5; i++) {
            fragment(a, DisplayCocktailFragmentParallax.class).getView().findViewById(R.id.ingredients).performClick();
        }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /**
     * An engine whose init fails leads to the errorTTS snack bar. Each later detail gets its own
     * engine, and nothing is spoken before that engine reports success.
     */
    @Test
    public void speechGivesUpOnAFailedEngineAndWaitsForEachNewOne() {
        MaterialActivity a = AppHost.start();
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        TextToSpeech failed = confirmSpeech(a);
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
        waitFor(() -> a.getString(R.string.errorTTS).equals(snackText(a)));
        AppHost.back(a);

        TextToSpeech first = confirmSpeech(a);
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> shadowOf(first).getSpokenTextList().size() == 2);
        AppHost.back(a); // leaving the detail shuts the engine down

        TextToSpeech second = confirmSpeech(a);
        // The second engine is a new instance with nothing spoken, so speech waits for its own
        // init and does not reuse the first engine's state.
        assertTrue(second != first && shadowOf(second).getSpokenTextList().isEmpty());
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> shadowOf(second).getSpokenTextList().size() == 2);
    }

    @Test
    public void randomOpensOnShake() throws Exception {
        // The accelerometer is added before start so that it is there when the random screen looks
        // for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        MaterialActivity a = AppHost.start();
        // Sets the shake threshold to 2.0 before the random screen opens and reads it.
        a.getSharedPreferences().edit().putFloat("PREF_SENSIBILITY", 2.0f).commit();
        open(a, RandomFragment.class);
        // the shake detector ignores the first 650 ms after it is built
        Thread.sleep(700);
        ShadowSensorManager sensors = shadowOf(a.getSystemService(SensorManager.class));
        // 12 m/s2 sideways: 1.5 g2, below the chosen 2.0
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{12f, 0f, 9.8f}).build());
        AppHost.idle(500);
        assertNull(fragment(a, DisplayCocktailFragmentParallax.class));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{15f, 0f, 9.8f}).build());
        AppHost.idle(500);
        Fragment detail = fragment(a, DisplayCocktailFragmentParallax.class);
        String title = ((TextView) detail.getView().findViewById(R.id.title)).getText().toString();
        // The cocktail is picked at random, so the test only requires that the title is one of the
        // ten bundled names.
        assertTrue(title, ALL.contains(title));
    }

    /**
     * Finds the ingredient's position in the adapter's data and scrolls there so its holder
     * exists, then clicks the row. The data item's checked flag must follow. A name that is absent
     * runs the loop past the end of the list and fails with an index error.
     */
    static void tick(RecyclerView list, String ingredient) {
        List<Ingredients> data = ((RAdapterIngredients) list.getAdapter()).getItemsData();
        int pos = 0;
        while (!data.get(pos).getIngredients().equals(ingredient)) {
            pos++;
        }
        list.scrollToPosition(pos);
        AppHost.idle(100);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.relative_layout).performClick();
        assertTrue(data.get(pos).isChecked());
    }

    /**
     * Adds two user cocktails and one online cocktail next to the bundled ones, then ticks Vodka
     * and Lime juice. The search must split the matches over three tabs: bundled, the user's own,
     * and online. Vodka Soda has no lime, so it must not appear.
     */
    @Test
    public void searchByIngredientsInThreeTabs() {
        MaterialActivity a = AppHost.start();
        AABDatabaseManager db = new AABDatabaseManager(a);
        db.insertMyCocktail(new CocktailObject("Lime Vodka", "Vodka 4 cl \nLime juice 2 cl", "Stir."));
        db.insertMyCocktail(new CocktailObject("Vodka Soda", "Vodka 4 cl \nSeltz", "Stir."));
        RemoteCocktail online = new RemoteCocktail();
        online.id = 500L;
        online.name = "Green Mule";
        online.ingredients = "Vodka \nLime juice \nCucumber";
        online.lang = "en";
        online.status = 0;
        online.approved = 1;
        online.insertdate = new Date();
        db.insertOnlineCocktail(new ArrayList<>(Arrays.asList(online)));
        open(a, SearchIngredientsFragment.class);
        Fragment pick = fragment(a, SearchIngredientsFragment.class);
        RecyclerView list = pick.getView().findViewById(R.id.my_recycler_view);
        // The pick list shows every ingredient the cocktail database returns, and Absinthe is its
        // first row.
        assertEquals(new DatabaseCocktail(a).getIngredientsList().size(), list.getAdapter().getItemCount());
        assertEquals("Absinthe", texts(list.getChildAt(0), R.id.textViewIngredient).get(0));
        tick(list, "Vodka");
        tick(list, "Lime juice");

        pick.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_search));
        AppHost.idle(500);
        Fragment tabs = fragment(a, SearchIngredientsTabFragment.class);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabs);
        assertEquals(3, tabLayout.getTabCount());
        List<List<String>> found = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            tabLayout.getTabAt(t).select();
            AppHost.idle(300);
            ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
            // The child fragment manager holds several pages, so the page whose PAGE argument
            // equals the pager's current item is the one on screen.
            View page = tabs.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f.getArguments().getInt("PAGE") == pager.getCurrentItem()).findFirst().get().getView();
            found.add(names(page));
        }
        // Only the first tab is sorted before comparing, so its expected pair does not depend on
        // the order the tab shows.
        found.get(0).sort(null);
        assertEquals(Arrays.asList(Arrays.asList("Cosmopolitan", "Moscow Mule"), Arrays.asList("Lime Vodka"),
                Arrays.asList("Green Mule")), found);

        // Back on the pick list after navigating up, the clear action must untick every ingredient
        // in the adapter's data, including Vodka and Lime juice.
        a.navigateUp();
        AppHost.idle(300);
        pick = fragment(a, SearchIngredientsFragment.class);
        pick.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_clear));
        AppHost.idle(200);
        list = pick.getView().findViewById(R.id.my_recycler_view);
        for (Ingredients ingredient : ((RAdapterIngredients) list.getAdapter()).getItemsData()) {
            assertFalse(ingredient.getIngredients(), ingredient.isChecked());
        }
    }

    /**
     * The favourites screen shows its empty message at first. After Mojito is made a favourite,
     * the list holds only Mojito and the empty layout is gone.
     */
    @Test
    public void favouritesListOrSayNone() {
        MaterialActivity a = AppHost.start();
        open(a, FavoriteFragment.class);
        View fav = fragment(a, FavoriteFragment.class).getView();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.noCocktailRelative).getVisibility());
        assertEquals(a.getString(R.string.noFavorite), ((TextView) fav.findViewById(R.id.noCocktailText)).getText().toString());

        open(a, MainFragment.class);
        tapRow(fragment(a, MainFragment.class).getView(), "Mojito");
        fragment(a, DisplayCocktailFragmentParallax.class).getView().findViewById(R.id.fab).performClick();
        open(a, FavoriteFragment.class);
        fav = fragment(a, FavoriteFragment.class).getView();
        assertEquals(Arrays.asList("Mojito"), names(fav));
        assertEquals(View.GONE, fav.findViewById(R.id.noCocktailRelative).getVisibility());
    }

    /**
     * The category list follows the order of a.getCategories(). Long Drink opens its three
     * cocktails with a description; closing the description hides it and shows a snack bar
     * message, and a pull to refresh brings it back.
     */
    @Test
    public void categoriesOpenWithDescriptionAndSort() throws Exception {
        MaterialActivity a = AppHost.start();
        open(a, CategoriesFragment.class);
        View cats = fragment(a, CategoriesFragment.class).getView();
        List<String> titles = new ArrayList<>();
        for (Category c : a.getCategories()) {
            titles.add(c.getTitle());
        }
        assertEquals(titles, names(cats));
        tapRow(cats, a.getString(R.string.category_LongDrink));
        CategorySelectedFragment selected = fragment(a, CategorySelectedFragment.class);
        View v = selected.getView();
        assertEquals(Arrays.asList("Gin Tonic", "Mojito", "Moscow Mule"), names(v));
        assertEquals(a.getString(R.string.category_LongDrink_info), ((TextView) v.findViewById(R.id.descriptionText)).getText().toString());

        v.findViewById(R.id.closeCategoryDesc).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.description).getVisibility());
        assertTrue(snackText(a), snackText(a).contains(a.getString(R.string.categoryDescriptionDeleted)));
        // pull also asserts that the layout entered its refreshing state before it calls the
        // refresh listener itself.
        pull(v.findViewById(R.id.swipeRefreshLayout));
        assertEquals(View.VISIBLE, v.findViewById(R.id.description).getVisibility());

        MenuItem order = a.getToolbar().getMenu().findItem(R.id.action_order);
        selected.onOptionsItemSelected(order);
        // Submenu item 1 is the same ABV order as in browseSortsAndSearches, and it turns the
        // three long drinks into Moscow Mule, Gin Tonic, Mojito.
        selected.onOptionsItemSelected(order.getSubMenu().getItem(1));
        AppHost.idle(200);
        assertEquals(Arrays.asList("Moscow Mule", "Gin Tonic", "Mojito"), names(v));
    }
}
