/*
 * Computes a value shown in g/l through AlcoholUtility.calculateAlcohol, from the drink total held
 * in the shared AlcoholTest plus the weight, hours since the first drink, gender and fasting
 * entered here. Tapping the drink count stores the counts array, plays a zoom animation and, when
 * it ends, opens AlcoholTestChoseFragment to edit the counts. onResume reloads the count and
 * alcohol strings from the AlcoholTest, so the total reflects changes made there, and hides the
 * previous result. Weight and gender persist in shared preferences between uses.
 */
package it.torlefen.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.AlcoholTest;
import it.torlefen.util.AlcoholUtility;
import it.torlefen.util.AnimationsHelper;

public class AlcoholTestFragment extends Fragment {

    View viewRoot;
    MaterialActivity materialActivity;
    private int[] itemList;
    Activity activity;
    private SharedPreferences prefs;

    private TextView cocktailNumber;
    private TextView alcoholValue;

    private TextView disclaimer;
    private EditText hrsSinceFirstDrink;
    private EditText weight;
    private ToggleButton gender;
    private ToggleButton fasting;

    private String weightString;
    private String cocktailNumberString = "0";
    private String alcoholConsumedString = "0";
    String hrsSinceFirstDrinkString = "0";

    Button calculate;
    private ScrollView scrollView;

    private AlcoholTest alcoholTest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewRoot = inflater.inflate(R.layout.fragment_alcohol_test, container, false);
        activity = getActivity();
        materialActivity = (MaterialActivity) getActivity();

        prefs = materialActivity.getSharedPreferences();
        connectView();
        this.setHasOptionsMenu(true);
        return viewRoot;
    }

    /**
     * Hands the counts array back to the AlcoholTest before leaving, so the chooser starts from
     * the same counts, then zooms from the tapped view.
     */
    public void choseCocktail(View v) {

        // save Status
        this.alcoholTest.itemList = itemList;

        ImageView expandedImageView = viewRoot.findViewById(R.id.expanded_image);
        ScrollView topParent = viewRoot.findViewById(R.id.scrl);

        AnimationsHelper.zoomListItem(activity, v, expandedImageView, topParent, buildAnimatorListenerAdapter(), false);

    }

    private AnimatorListenerAdapter buildAnimatorListenerAdapter() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((MaterialActivity) activity).openDetailFragment(new AlcoholTestChoseFragment(),
                        AlcoholTestChoseFragment.class.getName());
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        this.alcoholTest = materialActivity.getAlcoholBo();

        // Runs on every resume, including the first after onCreateView, so the "0" defaults shown
        // by connectView are replaced by the AlcoholTest values.
        this.cocktailNumberString = alcoholTest.cocktailNumberString;
        this.alcoholConsumedString = alcoholTest.alcoholConsumedString;
        this.itemList = alcoholTest.itemList;

        cocktailNumber.setText(cocktailNumberString);

        // Any earlier result is hidden, since the counts may have changed while the chooser was
        // open.
        alcoholValue.setVisibility(View.GONE);
        disclaimer.setVisibility(View.GONE);

    }

    public void connectView() {
        
        cocktailNumber = viewRoot.findViewById(R.id.cocktailNumber);
        alcoholValue = viewRoot.findViewById(R.id.alcoholValue);
        disclaimer = viewRoot.findViewById(R.id.disclaimer);

        cocktailNumber.setText(cocktailNumberString);
        cocktailNumber.setOnClickListener(this::choseCocktail);
        
        hrsSinceFirstDrink = viewRoot.findViewById(R.id.hrsSinceFirstDrink);
        weight = viewRoot.findViewById(R.id.weight);

        gender = viewRoot.findViewById(R.id.gender);
        fasting = viewRoot.findViewById(R.id.fasting);
        calculate = viewRoot.findViewById(R.id.calculate);

        scrollView = viewRoot.findViewById(R.id.scrl);
        
        // Empty or non-numeric input shows no result. Weight accepts decimals, but hours must be
        // a whole number, so "1.5" shows none.
        calculate.setOnClickListener(v -> {
            float alcoholConsumedFR;
            float weightFR;
            int hrsSinceFirstDrinkIT;
            try {
                // The alcohol total comes from the string last loaded from the AlcoholTest and is
                // parsed again on every tap.
                alcoholConsumedFR =
                        Float.parseFloat(AlcoholTestFragment.this.alcoholConsumedString);

                final String weightText = weight.getText().toString();
                // The weight string is recorded before parsing, but it reaches preferences only
                // after all three values parse.
                AlcoholTestFragment.this.weightString = weightText;
                weightFR = Float.parseFloat(weightText);

                hrsSinceFirstDrinkIT = Integer.parseInt(hrsSinceFirstDrink.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            
            // Both toggles are passed negated: an unchecked gender toggle sends true, and so does
            // an unchecked fasting toggle.
            float alcoholValueFR =
                    AlcoholUtility.calculateAlcohol(alcoholConsumedFR, !gender.isChecked(), !fasting.isChecked(), weightFR, 
                            hrsSinceFirstDrinkIT);

            AlcoholTestFragment.this.alcoholValue.setText(String.format("%s g/l", alcoholValueFR));

            this.saveDefaultValue();

            // close keyboard if open and scroll fragment to show all fragment
            this.hideSoftKeyboard();

            alcoholValue.setVisibility(View.VISIBLE);
            disclaimer.setVisibility(View.VISIBLE);
            // Posted so the scroll runs after the newly visible result and disclaimer have been
            // laid out, letting it reach the bottom.
            scrollView.post(() -> scrollView.scrollTo(0, scrollView.getBottom()));

        });
        
        // Called after every field is looked up, since it writes to the weight, gender and hours
        // views.
        this.setDefaultValue();

    }
    
    /**
     * Weight falls back to "80" and gender to unchecked when nothing is saved. Hours always start
     * at "0", since that field is never reassigned, and fasting is neither saved nor restored.
     */
    private void setDefaultValue() {

        this.weightString = prefs.getString("weightString", "80");
        gender.setChecked(prefs.getBoolean("gender", false));
        
        weight.setText(this.weightString);
        hrsSinceFirstDrink.setText(this.hrsSinceFirstDrinkString);
        
    }

    private void saveDefaultValue() {

        prefs.edit().putString("weightString", AlcoholTestFragment.this.weightString)
        .putBoolean("gender", gender.isChecked()).apply();

    }

    /**
     * Nothing happens when no view has focus, because the keyboard is hidden through that view's
     * window token.
     */
    protected void hideSoftKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
