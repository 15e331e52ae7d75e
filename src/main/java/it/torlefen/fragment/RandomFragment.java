package it.torlefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.manager.AccelerationSensorManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.util.Constants;

import java.util.ArrayList;

/**
 * Opens a random cocktail of the current language when the phone is shaken. The shake is listened
 * for only while the screen is resumed; its sensitivity is read from the settings by
 * AccelerationSensorManager.
 */
public class RandomFragment extends Fragment {

    View viewRoot;
    private final int type = CocktailObject.CType.LOCAL.getValue();

    private AccelerationSensorManager sensorManager;
    private Vibrator vibrator;
    private boolean vibrationStatus;
    ArrayList<CocktailObject> results;

    MaterialActivity materialActivity;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_random, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;

        vibrator = materialActivity.getVibratorService();
        vibrationStatus = materialActivity.getVibrationStatus();

        createDB();

        sensorManager = new AccelerationSensorManager(activity, this::openRandomCocktail);

        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener();
    }

    /**
     * The list is read once, like the widget does, and a shake picks from it.
     */
    private void createDB() {
        AABDatabaseManager db = new AABDatabaseManager(activity);
        results = db.getAllCocktails(type);
        db.closeDB();
    }

    private void openRandomCocktail() {
        if (!isAdded() || results == null || results.isEmpty()) {
            return;
        }
        // Math.random() is in [0,1), so the index ranges from 0 to size-1.
        CocktailObject cocktail = results.get((int) (Math.random() * results.size()));

        if (vibrator != null && vibrationStatus) vibrator.vibrate(Constants.PATTERN_VIBRATION, -1);

        materialActivity.openCocktailFragment(new DisplayCocktailFragmentParallax(),
                DisplayCocktailFragmentParallax.class.getName(), cocktail, type);
    }
}
