/*
 * Settings screen with spinners for language, theme and measurement, checkboxes for sound and
 * vibration, a sensitivity slider and the premium purchase row. onCreateView runs connectView,
 * which loads stored preferences into fields, starts the background purchase lookup and binds
 * every listener. Language, theme and measurement choices are applied as soon as they are picked,
 * and checkbox changes are written at once. The slider value is written only by save(), which runs
 * when the home item is selected. currentLanguagePos, currentStylePos and measurementCurr hold the
 * last applied positions, so the listeners act only when the selection really changes.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CompoundButton;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Spinner;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.manager.BillingManager;
import it.torlefen.manager.LanguageManager;
import it.torlefen.manager.ThemeManager;
import it.torlefen.util.Constants;
import it.torlefen.util.DeviceUtil;
import it.torlefen.util.MyUtility;

import java.lang.ref.WeakReference;

public class SettingsFragment extends Fragment {

    View viewRoot;
    Activity activity;

    ProgressView purchaseProgressView;

    int sliderSensibilityValue = 0;
    /**
     * The slider runs from 0 to 300 and the stored float is (300 - position) / 100, so the two run
     * in opposite directions: position 0 stores 3.0 and position 300 stores 0.0.
     */
    private final int maxSensibility = 300;  // 300/100 = 3
    private SharedPreferences prefs;
    private String currentLanguage;
    private int currentLanguagePos;
    private int currentStylePos;
    private int measurementCurr;
    /**
     * Set by the language listener; save() reads it to rebuild the navigation drawer once and then
     * resets it.
     */
    private boolean languageChanged = false;
    /**
     * Mirrors PREF_VIBRATION and is updated by the checkbox handler, so the spinner listeners
     * vibrate according to the current choice without reading preferences again.
     */
    private boolean vibrationStatus = false;
    /**
     * Indexed by spinner position, so its order must match R.array.languages.
     */
    private String[] languagesCodesArray;
    private Vibrator vibrator;
    private BillingManager billingManager;
    MaterialActivity materialActivity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_settings, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;
        prefs = materialActivity.getSharedPreferences();

        // The billing manager must be set before connectView, because initBilling and
        // updateTextViews use it there.
        this.billingManager = materialActivity.getBillingManager();
        this.connectView();
        // The vibrator is assigned after connectView, so a listener that fires while connectView
        // runs sees null, and the null checks skip vibrating.
        this.vibrator = materialActivity.getVibratorService();

        return viewRoot;
    }


    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Called when Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the Fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saving returns true, so the item counts as handled here.
                save();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Save settings
     */
    public void save() {
        // The flag is reset before the drawer is rebuilt, so repeated saves without a new language
        // change rebuild nothing.
        if (languageChanged) {
            languageChanged = false;
            materialActivity.initNavigationDrawer();
            // The drawer is looked up by id and may be null, so populateItems runs only when it
            // exists.
            NavigationDrawerFragment drawer = (NavigationDrawerFragment) materialActivity.getFragmentById(R.id.navigation_drawer);
            if (drawer != null) {
                drawer.populateItems();
            }
        }

        // The slider position is converted back before storing; for example, position 150 stores
        // 1.5f.
        prefs.edit().putFloat("PREF_SENSIBILITY", this.intToFloat(sliderSensibilityValue)).apply();
        // setPremiumVersion is called on every save, whether or not anything changed.
        materialActivity.setPremiumVersion();
    }

    public void connectView() {

        purchaseProgressView = viewRoot.findViewById(R.id.progress_pv_linear_colors);

        // The background lookup starts before the premium check below, so the purchase row may be
        // hidden either here or later in onPostExecute.
        this.initBilling();

        // When premium, the purchase row and the progress bar are removed at once, and the
        // purchased label is shown.
        if (materialActivity.isPremium(true)) {
            this.removePurchaseButton();
            this.removePurchaseProgressView();
        }

        languagesCodesArray = getResources().getStringArray(R.array.languages_codes);

        // Only a stored "it" selects position 0. Any other code, and the "en" default when nothing
        // is stored, selects English at position 1, so the positions must match R.array.languages.
        if (prefs.getString("Cocktail.LANGUAGE_CURRRENT", "en").equals("it")) {
            currentLanguage = "it";
            currentLanguagePos = 0;
        } else {
            currentLanguage = "en";
            currentLanguagePos = 1;
        }

        currentStylePos = ThemeManager.chosePositionByTheme(ThemeManager.getStoredTheme(getActivity()));

        vibrationStatus = prefs.getBoolean("PREF_VIBRATION", true);

        // One handler serves both checkboxes and tells them apart by view id.
        View.OnClickListener checkboxListener = this::onCheckboxClicked;

        CompoundButton vibration = viewRoot.findViewById(R.id.checkbox_vibration);
        vibration.setChecked(vibrationStatus);
        vibration.setOnClickListener(checkboxListener);

        CompoundButton soundsCB = viewRoot.findViewById(R.id.checkbox_sounds);
        soundsCB.setOnClickListener(checkboxListener);
        // setChecked does not trigger the click listener, so restoring the stored state writes
        // nothing back.
        soundsCB.setChecked(prefs.getBoolean("PREF_SOUND", true));

        //////// Language Spinner
        Spinner spinner = viewRoot.findViewById(R.id.spinner);

        // Apply ArrayAdapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.languages, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((parent, view, pos, id) -> {
            // Comparing with the last applied position means the initial setSelection of the
            // stored position changes nothing.
            if (currentLanguagePos != pos) {
                currentLanguagePos = pos;
                currentLanguage = languagesCodesArray[pos];

                languageChanged = true;
                // The language is applied right away; the drawer rebuild waits for save() through
                // languageChanged.
                LanguageManager.updateLanguage(activity, prefs, currentLanguage);

                if (vibrator != null) {
                    if (vibrationStatus) {
                        vibrator.vibrate(Constants.LONG_VIBRATION);
                    }
                }

            } else {
                languageChanged = false;
            }
        });

        spinner.setSoundEffectsEnabled(true);
        // This runs after the listener is attached, but it selects the stored position, so the
        // listener's comparison skips it.
        spinner.setSelection(currentLanguagePos);


        //////// Style Spinner
        final Spinner spinnerStyle = viewRoot.findViewById(R.id.spinnerStyle);

        ArrayAdapter<CharSequence> adapterStyle = ArrayAdapter.createFromResource(activity,
                R.array.themes, android.R.layout.simple_spinner_item);

        adapterStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStyle.setAdapter(adapterStyle);

        spinnerStyle.setOnItemSelectedListener((parent, view, pos, id) -> {
            // Only a different position applies a theme; the vibration happens before the restart.
            if (currentStylePos != pos) {
                currentStylePos = pos;

                if (vibrator != null) {
                    if (vibrationStatus) {
                        vibrator.vibrate(Constants.LONG_VIBRATION);
                    }
                }

                int theme = ThemeManager.choseThemeByPosition(pos);
                // The theme is stored and MaterialActivity restarts with it.
                ThemeManager.storeThemeAndRestart(activity, theme, MaterialActivity.class);
            }
        });

        spinnerStyle.setSoundEffectsEnabled(true);
        spinnerStyle.setSelection(currentStylePos);


        //////// Measurement Spinner

        measurementCurr = prefs.getInt("Cocktail.MEASUREMENT_CURRRENT", 0);

        Spinner spinnerMeasurement = viewRoot.findViewById(R.id.spinner_measurement);

        ArrayAdapter<CharSequence> adapterMeasurement = ArrayAdapter.createFromResource(activity,
                R.array.measurement_array, android.R.layout.simple_spinner_item);
        adapterMeasurement.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMeasurement.setAdapter(adapterMeasurement);
        spinnerMeasurement.setOnItemSelectedListener((parent, view, pos, id) -> {

            if (measurementCurr != pos) {
                measurementCurr = pos;
                // The measurement is stored at once through MyUtility, with no need to call
                // save().
                MyUtility.updateMeasurement(activity, prefs, pos);

                if (vibrator != null) {
                    if (vibrationStatus) {
                        vibrator.vibrate(Constants.LONG_VIBRATION);
                    }
                }
            }
        });

        spinnerMeasurement.setSoundEffectsEnabled(true);
        // With nothing stored, position 0 is selected.
        spinnerMeasurement.setSelection(measurementCurr);


        //////// Sensibility Seekbar

        sliderSensibilityValue = this.floatToInt(prefs.getFloat("PREF_SENSIBILITY", Constants.PREF_SENSIBILITY_DEFAULT));

        // The slider starts at floatToInt of the stored sensitivity.
        Slider slider = viewRoot.findViewById(R.id.seekbar_id);
        // The range 0 to maxSensibility matches the 300 used by floatToInt and intToFloat.
        slider.setValueRange(0, maxSensibility, true);
        slider.setValue(sliderSensibilityValue, true);
        // Only the field changes while sliding; the value reaches preferences when save() runs.
        slider.setOnPositionChangeListener((view, fromUser, oldPos, newPos, oldValue, newValue) ->
                sliderSensibilityValue = newValue
        );


        ///////// CONSUME PURCHASE FOR DEBUG
        if (DeviceUtil.isEmulator()) {

            // This block runs only when DeviceUtil.isEmulator() is true.
            LinearLayout consume = viewRoot.findViewById(R.id.consumeLayout);
            consume.setVisibility(View.VISIBLE);

            TextView consumeButton = viewRoot.findViewById(R.id.consumeButton);

            consumeButton.setOnClickListener(view -> {
                // After the purchase is consumed, the status text is refreshed and the purchase
                // row is shown again.
                billingManager.consumePurchase();
                updateTextViews();
                View purchase = viewRoot.findViewById(R.id.purchaseLayout);

                purchase.setVisibility(View.VISIBLE);
            });
        }

    }


    /**
     * The clicked view is cast to CheckBox. An id matching neither case leaves the edit empty, but
     * apply still runs.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        SharedPreferences.Editor edit = prefs.edit();

        switch (view.getId()) {

            case R.id.checkbox_sounds:
                edit.putBoolean("PREF_SOUND", checked);
                break;
            case R.id.checkbox_vibration:
                edit.putBoolean("PREF_VIBRATION", checked);
                // Keeps the field in step with the stored value for the spinner listeners.
                vibrationStatus = checked;
                break;
        }

        edit.apply();
    }


    public SharedPreferences getSharedPreferences() {
        return this.prefs;
    }

    public void initBilling() {

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the serial default executor.
        new SettingsFragment.BuildPurchaseAsyncTask(this, billingManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // update TextViews
        this.updateTextViews();
    }

    /**
     * The text reads "<PRODUCT_ID> is purchased" or "<PRODUCT_ID> is NOT purchased". It shows the
     * state at call time: right after the lookup starts, and again after a consume.
     */
    public void updateTextViews() {
        TextView productIdTextView = viewRoot.findViewById(R.id.productIdTextView);

        productIdTextView.setText(String.format("%s is%s purchased", BillingManager.PRODUCT_ID, billingManager.isPurchased() ? "" : " NOT"));
    }

    public void removePurchaseButton() {
        viewRoot.findViewById(R.id.purchaseLayout).setVisibility(View.GONE);

        // Hiding the purchase row also shows the purchased label.
        this.setPurchased();
    }

    public void startPurchaseProgressView() {
        purchaseProgressView.start();
    }

    public void removePurchaseProgressView() {
        purchaseProgressView.stop();
        purchaseProgressView.setVisibility(View.GONE);
    }

    private void setPurchased() {
        viewRoot.findViewById(R.id.isPurchased).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the purchase state off the main thread; the views are changed on the main thread. It
     * returns null when already purchased, otherwise the price. onPostExecute then shows the
     * priced button or removes it. The view is held weakly and the fragment strongly.
     */
    private static class BuildPurchaseAsyncTask extends AsyncTask<Void, Void, String> {
        private final SettingsFragment settingsFragment;
        WeakReference<View> mViewRoot;
        private final BillingManager billingManager;

        BuildPurchaseAsyncTask(SettingsFragment settingsFragment, BillingManager billingManager) {

            this.settingsFragment = settingsFragment;
            this.mViewRoot = new WeakReference<>(settingsFragment.viewRoot);
            this.billingManager = billingManager;

        }

        @Override
        protected String doInBackground(Void... params) {

            // The progress bar is started through runOnUiThread because this method runs off the
            // main thread.
            settingsFragment.activity.runOnUiThread(settingsFragment::startPurchaseProgressView);

            // When already purchased, the purchased label is posted to the UI and null is
            // returned, so onPostExecute also removes the purchase button.
            if (billingManager.isPurchased()) {
                this.settingsFragment.activity.runOnUiThread(this.settingsFragment::setPurchased);
                return null;
            }
            return billingManager.getPrice();
        }

        @Override
        protected void onPostExecute(final String price) {

            if (this.settingsFragment.isAdded()) { // getResources() below needs an attached fragment

                if (price != null) {
                    // The view is taken from the weak reference when the result arrives.
                    View v = this.mViewRoot.get();

                    v.findViewById(R.id.purchaseLayout).setVisibility(View.VISIBLE);

                    String thePrice = String.format("%s - %s", this.settingsFragment.getResources().getString(R.string.premium_button), price);

                    TextView purchaseButton = v.findViewById(R.id.purchaseButton);
                    purchaseButton.setText(thePrice);
                    // Tapping the priced button starts the purchase through the billing manager.
                    purchaseButton.setOnClickListener(sender -> billingManager.purchase());

                    // The progress bar stops only once the priced button is shown.
                    this.settingsFragment.removePurchaseProgressView();

                } else {
                    this.settingsFragment.removePurchaseButton();
                }
            }
        }
    }

    public int floatToInt(float f) {
        // Rounded, so a stored value comes back to its slider position (2.37f * 100 is 236.99998).
        // For example, 1.5f gives 300 - 150 = 150.
        return maxSensibility - Math.round(f * 100);
    }

    /**
     * This is the inverse of floatToInt: 150 gives (300 - 150) / 100 = 1.5f, and 0 gives 3.0f.
     */
    public float intToFloat(int i) {
        return (float) (maxSensibility - i) / 100;
    }

}
