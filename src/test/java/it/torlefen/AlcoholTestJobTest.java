/*
 * Drives the alcohol-test screens through AppHost in one Robolectric activity. It opens the form,
 * goes to the drink chooser, counts drinks with plus and minus, comes back and calculates, then
 * leaves and reopens the form. The steps share state, so each check depends on the ones before it.
 */
package it.torlefen;

import static it.torlefen.AppHost.back;
import static it.torlefen.AppHost.current;
import static it.torlefen.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.fragment.AlcoholTestChoseFragment;
import it.torlefen.fragment.AlcoholTestFragment;
import it.torlefen.fragment.MainFragment;

/** Job 11: count the drinks, compute the blood alcohol, remember weight and gender. */
@RunWith(RobolectricTestRunner.class)
public class AlcoholTestJobTest {

    /**
     * Every row uses the same plus_0 and minus_0 ids, so the row index picks the drink and times
     * is the number of clicks.
     */
    private static void tap(ViewGroup rows, int drink, int button, int times) {
        for (int i = 0; i < times; i++) {
            rows.getChildAt(drink).findViewById(button).performClick();
        }
    }

    @Test
    public void countedDrinksWeightHoursGenderAndFastingGiveTheBloodAlcohol() {
        MaterialActivity a = AppHost.start();
        open(a, AlcoholTestFragment.class);
        a.findViewById(R.id.cocktailNumber).performClick();
        AppHost.idle(1500);
        assertTrue(current(a) instanceof AlcoholTestChoseFragment);

        ViewGroup rows = a.findViewById(R.id.containerLinearLayout);
        assertEquals(13, rows.getChildCount());
        tap(rows, 0, R.id.plus_0, 2);   // long drink, 8% of 150 ml: 9.6 g each
        tap(rows, 0, R.id.minus_0, 1);
        tap(rows, 11, R.id.plus_0, 1);  // spirit, 40% of 40 ml: 12.8 g
        tap(rows, 5, R.id.minus_0, 1);  // never below zero
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.item_0)).getText().toString());
        assertEquals("0", ((TextView) rows.getChildAt(5).findViewById(R.id.item_0)).getText().toString());

        back(a);
        assertTrue(current(a) instanceof AlcoholTestFragment);
        View form = current(a).getView();
        // One long drink and one spirit remain counted, so the form shows 2.
        assertEquals("2", ((TextView) form.findViewById(R.id.cocktailNumber)).getText().toString());
        // mistake: an empty weight gives no result
        ((EditText) form.findViewById(R.id.weight)).setText("");
        form.findViewById(R.id.calculate).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.alcoholValue).getVisibility());
        ((EditText) form.findViewById(R.id.weight)).setText("70");
        ((EditText) form.findViewById(R.id.hrsSinceFirstDrink)).setText("1");
        ((ToggleButton) form.findViewById(R.id.gender)).setChecked(true);  // female
        // fasting left unchecked: empty stomach
        form.findViewById(R.id.calculate).performClick();
        AppHost.idle(200);
        // 1.055 * 22.4 g / (70 kg * 0.55) - 1 h * 0.015
        TextView result = form.findViewById(R.id.alcoholValue);
        assertEquals(View.VISIBLE, result.getVisibility());
        // 22.4 g is 9.6 + 12.8. Then 70 * 0.55 = 38.5 and 1.055 * 22.4 = 23.632, so 23.632 / 38.5
        // ≈ 0.614. Less 0.015 that gives about 0.599, shown with one decimal as 0.6.
        assertEquals("0.6 g/l", result.getText().toString());

        // Going to another screen and back to the form checks that the weight of 70 and the female
        // setting are filled in again.
        open(a, MainFragment.class);
        open(a, AlcoholTestFragment.class);
        form = current(a).getView();
        assertEquals("70", ((EditText) form.findViewById(R.id.weight)).getText().toString());
        assertTrue(((ToggleButton) form.findViewById(R.id.gender)).isChecked());
    }
}
