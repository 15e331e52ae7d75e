/*
 * Exercises the settings screen end to end inside the Robolectric host, using one activity and the
 * shared preferences it writes. Each control is changed, and then the stored value is read back
 * with a default that the control must have overridden. The steps run in a fixed order: the
 * language and measurement choices made in Settings are checked afterwards on the main list and in
 * the ingredient search, and the slider value only counts once the screen is left. The theme
 * spinner goes last because it finishes the activity and starts a new one.
 */
package it.torlefen;

import static it.torlefen.AppHost.back;
import static it.torlefen.AppHost.fragment;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Slider;
import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.fragment.MainFragment;
import it.torlefen.fragment.SearchIngredientsFragment;
import it.torlefen.fragment.SettingsFragment;

/** Job 12: the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsJobsTest {

    @Test
    public void settingsSwitchLanguageMeasurementThemeAndKeepChoices() throws Exception {
        // AppHost.start gives the running main activity, and its preferences are the same store
        // that the settings controls write to.
        MaterialActivity a = AppHost.start();
        SharedPreferences prefs = a.getSharedPreferences();
        View v = open(a, SettingsFragment.class).getView();

        // purchase: the button shows, the billing stand-in leaves the user unpaid
        assertEquals(View.VISIBLE, v.findViewById(R.id.purchaseLayout).getVisibility());
        // The click may post work, so the test idles the host for 200 ms before it reads the
        // premium state.
        v.findViewById(R.id.purchaseButton).performClick();
        // Without this wait, the premium checks could run before the purchase flow has updated the
        // preference and the label.
        AppHost.idle(200);
        assertFalse(a.isPremium(false));
        assertFalse(prefs.getBoolean("SharedPreferences.PREF_PREMIUM", false));
        assertEquals("test_product is NOT purchased", ((TextView) v.findViewById(R.id.productIdTextView)).getText().toString());

        // Each click toggles a checkbox, and the reads below pass true as the default, so a false
        // result proves that a stored false was written.
        v.findViewById(R.id.checkbox_sounds).performClick();
        v.findViewById(R.id.checkbox_vibration).performClick();
        assertFalse(prefs.getBoolean("PREF_SOUND", true));
        assertFalse(prefs.getBoolean("PREF_VIBRATION", true));

        ((Slider) v.findViewById(R.id.seekbar_id)).setValue(100, false);
        ((Spinner) v.findViewById(R.id.spinner)).setSelection(0);              // Italiano
        ((Spinner) v.findViewById(R.id.spinner_measurement)).setSelection(1);  // imperial
        // The language is written as soon as the spinner changes. The sensitivity is read with its
        // own default of 1.3, so this check only holds while nothing different has been stored
        // yet.
        assertEquals("it", prefs.getString("Cocktail.LANGUAGE_CURRRENT", null));
        assertEquals(1.3f, prefs.getFloat("PREF_SENSIBILITY", 1.3f), 0.001f);

        // Leaving Settings is what stores the slider value. Reading the sensitivity before this
        // point would still give the old value.
        back(a);   // leaves Settings for the main list
        // The slider pairs checked in ManagersTest (170 and 1.3, 300 and 0, 0 and 3) fit value =
        // (300 − position) / 100, so position 100 stores 2.0.
        assertEquals(2.0f, prefs.getFloat("PREF_SENSIBILITY", 0f), 0.001f);
        View main = fragment(a, MainFragment.class).getView();
        // Measurement choice 1 switches amounts to ounces, so the first ingredient line of the
        // first cocktail reads in oz.
        String americano = texts(main, R.id.textViewIngredient).get(0);
        assertTrue(americano, americano.startsWith("Bitter 1 oz"));
        // The ingredient list now comes from the Italian data, so it contains the Italian
        // ingredient name.
        assertTrue(texts(open(a, SearchIngredientsFragment.class).getView(), R.id.textViewIngredient).contains("Amaretto di Saronno"));

        // theme: a new choice restarts the activity in it
        v = open(a, SettingsFragment.class).getView();
        ((Spinner) v.findViewById(R.id.spinnerStyle)).setSelection(1);
        // Choosing another theme finishes the current activity and queues an intent for a fresh
        // one.
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MaterialActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a second activity so the test can see which theme that
        // activity actually applies.
        MaterialActivity b = Robolectric.buildActivity(MaterialActivity.class, restart).setup().get();
        // getThemeResId is reached by reflection on Context. Spinner position 1 maps to the second
        // theme, as ManagersTest also checks.
        assertEquals(R.style.CocktailTheme2_ApiSpec, (int) (Integer) Context.class.getMethod("getThemeResId").invoke(b));
    }
}
