/*
 * Covers three flows on Robolectric: back navigation ending in an exit confirmation, the rate
 * prompt driven by the ACCESS_NUMBER preference counter, and the home-screen widget driven through
 * ShadowAppWidgetManager. Each test starts its own activity through AppHost. The widget tests read
 * the widget's inflated views from the shadow after clicks and idle periods. They also follow the
 * intent the widget starts into a second MaterialActivity. message reads a dialog's text so that
 * it can be compared with string resources.
 */
package it.torlefen;

import static it.torlefen.AppHost.back;
import static it.torlefen.AppHost.current;
import static it.torlefen.AppHost.latestDialog;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.CustomSQLiteOpenHelper;
import it.torlefen.fragment.DisplayCocktailFragmentParallax;
import it.torlefen.fragment.FavoriteFragment;
import it.torlefen.fragment.MainFragment;
import it.torlefen.homewidget.CocktailWidgetProvider;
import it.torlefen.homewidget.WidgetObj;
import it.torlefen.util.Constants;

/** Jobs 14 (widget), 16 (rate) and 17 (back and exit). */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    /**
     * Finds the text through the platform message id that AlertDialog uses for its body.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backLeavesADetailReturnsToTheMainListAndAsksBeforeClosing() {
        MaterialActivity a = AppHost.start();
        tapRow(a, 0);
        assertTrue(current(a) instanceof DisplayCocktailFragmentParallax);

        // Back from a detail returns to the main list, not to a blank screen.
        back(a);
        assertTrue(current(a) instanceof MainFragment);

        open(a, FavoriteFragment.class);
        assertTrue(current(a) instanceof FavoriteFragment);
        // Back from another section also lands on the main list instead of closing the app.
        back(a);
        assertTrue(current(a) instanceof MainFragment);
        assertFalse(a.isFinishing());

        // Back pressed on the main list opens the exit dialog rather than finishing. The idle lets
        // the dialog show before latestDialog reads it.
        a.onBackPressed();
        AppHost.idle(200);
        AlertDialog exit = latestDialog();
        assertEquals(a.getString(R.string.exit_text), message(exit));
        // The negative button dismisses the dialog and the activity keeps running; the positive
        // button in the later step finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(200);
        assertFalse(a.isFinishing());

        a.onBackPressed();
        AppHost.idle(200);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertTrue(a.isFinishing());
    }

    @Test
    public void everyEighthOpeningOfTheMainListOffersToRateUntilNotShown() {
        // Uses the same preference file that the app reads. commit writes synchronously, so the
        // stored count of 6 is in place before start.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        prefs.edit().putLong(Constants.ACCESS_NUMBER, 6).commit(); // six openings so far
        MaterialActivity a = AppHost.start();
        // Starting the app counts as the seventh opening: 6 becomes 7, and no dialog is shown at
        // that count.
        assertEquals(7, prefs.getLong(Constants.ACCESS_NUMBER, 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        open(a, FavoriteFragment.class);
        // Returning to the main list raises the count from 7 to 8, which brings up the rate
        // dialog.
        open(a, MainFragment.class);
        AlertDialog rate = latestDialog();
        assertEquals(a.getString(R.string.vote_text), message(rate));
        // Choosing the negative button stores SHOW_DIALOG as false.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "don't show again"
        AppHost.idle(200);
        assertFalse(prefs.getBoolean(Constants.SHOW_DIALOG, true));

        int shown = ShadowDialog.getShownDialogs().size();
        // Eight more round trips would otherwise take the count from 8 to 16. The count stays at 8
        // and no new dialog appears, so once SHOW_DIALOG is false, openings are no longer counted.
        for (int i = 0; i < 8; i++) {
            open(a, FavoriteFragment.class);
            open(a, MainFragment.class);
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(8, prefs.getLong(Constants.ACCESS_NUMBER, 0));
    }

    @Test
    public void widgetTapShowsARandomCocktailWhoseNameOpensTheAppOnIt() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider and inflates widget_layout. At that point the name view
        // is hidden.
        int id = widgets.createWidget(CocktailWidgetProvider.class, R.layout.widget_layout);
        // The name's intent carries no widget id, so the app also draws on id 0. A device drops
        // updates for an id no widget holds; Robolectric's manager throws, so id 0 is held by nothing.
        widgets.bindAppWidgetId(0, null);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.random).getVisibility());

        // A tap shows the progress bar while a random cocktail is picked. After a further 1200 ms
        // the name replaces it.
        widgets.getViewFor(id).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progressBarCustom).getVisibility());

        AppHost.idle(1200);
        TextView name = widgets.getViewFor(id).findViewById(R.id.random);
        assertEquals(View.VISIBLE, name.getVisibility());
        String shownName = name.getText().toString();
        assertFalse(shownName.isEmpty());

        name.performClick();
        AppHost.idle(100);
        // Tapping the name starts MaterialActivity with an intent whose RANDOM_COCKTAIL_ID extra
        // is positive. The -1 default makes a missing extra fail the check.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getLongExtra(WidgetObj.RANDOM_COCKTAIL_ID, -1) > 0);

        // A second activity is built from that intent, so the test can check that it opens on the
        // detail whose title equals the name the widget showed.
        MaterialActivity opened = Robolectric.buildActivity(MaterialActivity.class, started).setup().get();
        AppHost.idle(1500);
        assertTrue(current(opened) instanceof DisplayCocktailFragmentParallax);
        assertEquals(shownName, ((TextView) current(opened).getView().findViewById(R.id.title)).getText().toString());

        AppHost.idle(4000); // the name goes away after a few seconds
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.random).getVisibility());
    }

    @Test
    public void widgetWithNoCocktailStoredShowsNoNameButTakesTapsAgain() {
        // freshDatabase followed by deleting every row of both cocktail tables leaves the widget
        // nothing to pick.
        AppHost.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        for (String table : new String[]{"table_cocktail_eng", "table_cocktail_it"}) {
            CustomSQLiteOpenHelper.getInstance(app).getWritableDatabase().delete(table, null, null);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CocktailWidgetProvider.class, R.layout.widget_layout);
        widgets.getViewFor(id).performClick();
        AppHost.idle(1200);
        // With no cocktail found, the tap ends with both the name and the progress bar hidden,
        // rather than stuck in loading.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.random).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.progressBarCustom).getVisibility());

        // After the reset delay, a second tap shows the progress bar again, so the widget still
        // responds to taps.
        AppHost.idle(4000);
        widgets.getViewFor(id).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progressBarCustom).getVisibility());
    }
}
