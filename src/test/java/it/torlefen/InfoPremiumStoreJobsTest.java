/*
 * Tests the Info screen, ads and the premium purchase, and the store screen. Each starts a fresh
 * app through AppHost. Where the real store would answer, the premium test puts PaidConnector into
 * the BillingManager by reflection and calls the manager's own billing listener with a fetched
 * product and a purchase, as the store library would. Afterwards it checks that ads, preferences
 * and the settings screen reflect premium.
 */
package it.torlefen;

import static it.torlefen.AppHost.fragment;
import static it.torlefen.AppHost.install;
import static it.torlefen.AppHost.latestDialog;
import static it.torlefen.AppHost.open;
import static it.torlefen.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.fragment.InfoFragment;
import it.torlefen.fragment.SettingsFragment;
import it.torlefen.fragment.StoreFragment;
import it.torlefen.fragment.SubmitCocktailFragment;
import it.torlefen.manager.BillingManager;

/** Jobs 13 (Info), 15 (ads and premium) and 18 (store). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InfoPremiumStoreJobsTest {

    /** Test-only store connector that has the product bought. */
    static class PaidConnector extends BillingConnector {
        /**
         * Passes "test" as the key to the library connector; only isPurchased is changed.
         */
        PaidConnector(Context c) {
            super(c, "test");
        }

        @Override
        public PurchasedResult isPurchased(SkuInfo skuInfo) {
            // Reports every product as bought, whichever SkuInfo is asked about.
            return PurchasedResult.YES;
        }
    }

    /**
     * Sends a real down and up at the view's centre, 50 ms apart, so the view's own touch handling
     * runs and not just performClick.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(100);
    }

    @Test
    public void infoShowsHelpSharesAndSetsSuperUser() {
        MaterialActivity a = AppHost.start();
        SharedPreferences prefs = a.getSharedPreferences();
        InfoFragment info = open(a, InfoFragment.class);
        View v = info.getView();
        assertEquals(10, ((ViewGroup) v.findViewById(R.id.contentLinearLayout)).getChildCount());
        assertTrue(texts(v, 0).contains(a.getString(R.string.text_widget)));
        TextView copyright = v.findViewById(R.id.copyright);
        assertTrue(copyright.getText().toString(), copyright.getText().toString().endsWith("Version: 8.3.4"));

        info.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(a.getString(R.string.app_description)));

        info.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_facebook));
        assertTrue(texts(a.findViewById(R.id.main_sn), 0).contains(a.getString(R.string.noFacebook)));
        install(a, "com.facebook.katana");
        info.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_facebook));
        AppHost.idle(200);
        Intent fbShare = shadowOf(a).getNextStartedActivity();   // the ShareDialog's feed
        assertEquals("com.facebook.FacebookActivity", fbShare.getComponent().getClassName());

        for (int i = 0; i < 5; i++) {
            copyright.performClick();
        }
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The password field is the first child of the dialog's custom frame, where the view given
        // to the dialog is placed.
        EditText password = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        password.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(prefs.getBoolean("SUPER_USER", false));
        assertEquals("secret", prefs.getString("SUPER_USER_PASSWORD", null));

        for (int i = 0; i < 5; i++) {
            copyright.performClick();
        }
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // The default of true here means the check passes only when the key is stored as false,
        // not when it is missing.
        assertFalse(prefs.getBoolean("SUPER_USER", true));
    }

    /**
     * Without premium the ad view sits in its container, and turning off the public switch brings
     * up the premium offer while the switch stays checked. Once the store reports the product
     * bought, the ad view is gone and the settings screen shows the purchased state.
     */
    @Test
    public void adsAndPrivateSwitchUntilPremium() throws Exception {
        MaterialActivity a = AppHost.start();
        ViewGroup ads = a.findViewById(R.id.adsContainer);
        View adView = a.findViewById(R.id.adView);
        assertEquals(ads, adView.getParent());
        assertEquals(View.GONE, adView.getVisibility());   // the stand-in never loads an ad

        SubmitCocktailFragment submit = open(a, SubmitCocktailFragment.class);
        View v = submit.getView();
        ((EditText) v.findViewById(R.id.name)).setText("sunset");
        ((EditText) v.findViewById(R.id.ingredients)).setText("rum-orange juice");
        ((EditText) v.findViewById(R.id.process)).setText("stir");
        submit.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.action_send));
        AppHost.idle(200);
        AlertDialog send = latestDialog();
        View privateSwitch = send.findViewById(R.id.public_switch);
        tap(privateSwitch);   // turns it off, as a finger would
        AlertDialog bePremium = latestDialog();
        assertTrue(texts(bePremium.getWindow().getDecorView(), 0).contains(a.getString(R.string.premium_title)));
        assertTrue(((com.rey.material.widget.Switch) privateSwitch).isChecked());
        bePremium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(600);
        SettingsFragment settings = fragment(a, SettingsFragment.class);
        assertNotNull(settings);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.purchaseLayout).getVisibility());

        // the store reports the product bought (test code only)
        BillingManager billing = a.getBillingManager();
        Field bc = BillingManager.class.getDeclaredField("bc");
        bc.setAccessible(true);
        // Replaces the manager's connector so that later isPurchased calls answer YES, then calls
        // the listener it registered with the product list and the purchase.
        bc.set(billing, new PaidConnector(a));
        Field listenerField = BillingManager.class.getDeclaredField("bListener");
        listenerField.setAccessible(true);
        BillingEventListener listener = (BillingEventListener) listenerField.get(billing);
        listener.onProductsFetched(Collections.singletonList(new SkuInfo(BillingManager.PRODUCT_ID, "1.99")));
        listener.onPurchasedProductsFetched(Collections.singletonList(new PurchaseInfo(BillingManager.PRODUCT_ID)));
        AppHost.idle(100);

        assertTrue(a.isPremium(false));
        assertTrue(a.getSharedPreferences().getBoolean("SharedPreferences.PREF_PREMIUM", false));
        // Premium removes the ad view from the layout altogether, so the lookup returns null
        // rather than a hidden view.
        assertNull(a.findViewById(R.id.adView));
        assertEquals(View.GONE, settings.getView().findViewById(R.id.purchaseLayout).getVisibility());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.isPurchased).getVisibility());
    }

    @Test
    public void storeListsItsItem() {
        MaterialActivity a = AppHost.start();
        // Opens the store through changeFragment with its class name as tag; fragment looks it up
        // by that same tag.
        a.changeFragment(new StoreFragment(), StoreFragment.class.getName());
        AppHost.idle(600);
        View store = fragment(a, StoreFragment.class).getView();
        List<String> shown = texts(store.findViewById(R.id.my_recycler_view), 0);
        // Checks that the store list's texts include SUMMER.
        assertTrue(shown.toString(), shown.contains("SUMMER"));
    }
}
