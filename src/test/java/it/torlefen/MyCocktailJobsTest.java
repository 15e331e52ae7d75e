/*
 * Drives the user's own cocktail screens in a Robolectric-hosted MaterialActivity through the
 * AppHost helpers. The test opens the list, taps the add button, fills the form, saves through the
 * menu, and checks both the snackbar text and the rows stored with the MINE type. The single test
 * depends on call order, because each step starts from the fragment the previous step left
 * current. So the refused save, the good save, the duplicate, the edit and the delete must run in
 * this sequence on one activity. The three helpers keep view lookups and database reads out of the
 * test body.
 */
package it.torlefen;

import static it.torlefen.AppHost.back;
import static it.torlefen.AppHost.current;
import static it.torlefen.AppHost.latestDialog;
import static it.torlefen.AppHost.menu;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.snackText;
import static it.torlefen.AppHost.tapRow;
import static it.torlefen.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.fragment.AddCocktailFragment;
import it.torlefen.fragment.DisplayCocktailFragmentParallax;
import it.torlefen.fragment.MyCocktailFragment;
import it.torlefen.model.CocktailObject;

/** Job 8, local part: the user's own cocktails (no Google account, so no sync and no network). */
@RunWith(RobolectricTestRunner.class)
public class MyCocktailJobsTest {

    /**
     * The fab id names a ViewGroup, so the click goes to its FloatingActionButton children. Only
     * children that have a click listener are clicked, and if several do, each one is clicked in
     * child order.
     */
    private static void tapAddButton(MaterialActivity a) {
        ViewGroup fab = current(a).getView().findViewById(R.id.fab);
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            if (child instanceof FloatingActionButton && child.hasOnClickListeners()) {
                child.performClick();
            }
        }
        // The 1500 ms idle lets the fragment transaction finish before the caller checks
        // current(a).
        AppHost.idle(1500);
    }

    /**
     * Casts the name, ingredients and process fields of the current fragment to EditText, so it
     * only works while the add form is current. Selecting save through the menu is what triggers
     * validation and storage.
     */
    private static void fillAndSave(MaterialActivity a, String name, String ingredients, String process) {
        View form = current(a).getView();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.ingredients)).setText(ingredients);
        ((EditText) form.findViewById(R.id.process)).setText(process);
        menu(a, R.id.action_save);
    }

    /**
     * A new AABDatabaseManager reads rows of the MINE type on each call, so assertions see what
     * was stored rather than what the list shows.
     */
    private static List<CocktailObject> mine(MaterialActivity a) {
        return new AABDatabaseManager(a).getAllCocktails(CocktailObject.CType.MINE.getValue());
    }

    @Test
    public void addRefuseEditAndDeleteOwnCocktail() {
        MaterialActivity a = AppHost.start();
        open(a, MyCocktailFragment.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noCocktailRelative).getVisibility());

        tapAddButton(a);
        assertTrue(current(a) instanceof AddCocktailFragment);
        // A process made of a single space is refused with processRequired and nothing is stored,
        // so blank input counts as empty.
        fillAndSave(a, "my sour", "gin-lemon juice", " ");
        assertEquals(a.getString(R.string.processRequired), snackText(a));
        assertTrue(mine(a).isEmpty());
        fillAndSave(a, "my sour", "gin-lemon juice", "shake with ice");
        assertEquals(a.getString(R.string.saved), snackText(a));
        CocktailObject saved = mine(a).get(0);
        // The stored values come back reformatted: "my sour" becomes "My Sour", and "gin-lemon
        // juice" is split at the dash into the capitalised lines "Gin " and "Lemon juice".
        assertEquals("My Sour", saved.getName());
        assertEquals("Gin \nLemon juice", saved.getIngredients());

        back(a);
        assertTrue(current(a) instanceof MyCocktailFragment);
        assertTrue(texts(current(a).getView(), R.id.textViewName).contains("My Sour"));

        tapAddButton(a);
        // "MY SOUR" matches the stored "My Sour" regardless of case, so the save is refused with
        // alreadyExist and the count stays at 1.
        fillAndSave(a, "MY SOUR", "rum", "stir");
        assertEquals(a.getString(R.string.alreadyExist), snackText(a));
        back(a);
        assertEquals(1, mine(a).size());

        tapRow(a, 0);
        assertTrue(current(a) instanceof DisplayCocktailFragmentParallax);
        menu(a, R.id.action_edit);
        assertTrue(current(a) instanceof AddCocktailFragment);
        assertEquals("My Sour", ((TextView) current(a).getView().findViewById(R.id.name)).getText().toString());
        // The ingredients are passed in their stored form so that only the process changes; "shake
        // hard" is saved as "Shake hard".
        fillAndSave(a, "My Sour", "Gin \nLemon juice", "shake hard");
        assertEquals(a.getString(R.string.saved), snackText(a));
        assertEquals("Shake hard", mine(a).get(0).getProcess());
        back(a);
        // After going back, the detail screen shows the edited process, so it reloads from storage
        // rather than keeping the old text.
        assertEquals("Shake hard", ((TextView) current(a).getView().findViewById(R.id.process)).getText().toString());

        menu(a, R.id.action_delete);
        // Clicking the positive button confirms the delete. The idle lets the deletion and the
        // return to the list finish before the checks.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1000);
        assertTrue(mine(a).isEmpty());
        assertTrue(current(a) instanceof MyCocktailFragment);
        assertEquals(a.getString(R.string.cocktail_deleted), snackText(a));
    }
}
