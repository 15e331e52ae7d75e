/*
 * Edit form for a user's own cocktail. The view is inflated, the three text fields are filled from
 * the cocktail field when one was assigned, and the vibration preference is read. The options menu
 * offers only a send action, which vibrates briefly if allowed and then runs saveCocktail with
 * input checking on. saveCocktail swaps any stored version of the cocktail for one built from the
 * trimmed field text and keeps the result in the same field.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.util.Constants;
import it.torlefen.util.SaveCocktailUtil;

public class SubmitCocktailFragment extends Fragment {

    Activity activity;
    View viewRoot;
    MaterialActivity materialActivity;
    /**
     * Public so a caller can assign the cocktail to edit. It must be set before the view is
     * created, because connectView reads it only then.
     */
    public CocktailObject cocktail;
    private EditText cocktailName, process, ingredients;

    private boolean vibrationStatus;
    private Vibrator vibrator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewRoot = inflater.inflate(R.layout.fragment_add_cocktail, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;
        vibrator = materialActivity.getVibratorService();

        // Needs viewRoot and activity assigned above, since it looks up views in viewRoot and
        // reads preferences through activity.
        connectView();
        setHasOptionsMenu(true); //enables the fragment to receive and add items to the ActionBar
        setRetainInstance(false);

        return viewRoot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_save_cocktail, menu);

        MenuItem menuSend = menu.findItem(R.id.action_send);
        MenuItem menuSave = menu.findItem(R.id.action_save);
        // Only send is shown; the menu resource also holds a save item, which is hidden here.
        menuSend.setVisible(true);
        menuSave.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home falls through to the final return true, so the press is marked handled.
        if (id == android.R.id.home) {
            // consumed without further action
        } else if (id == R.id.action_send) {

            if (vibrator != null && vibrationStatus)
                vibrator.vibrate(Constants.SHOT_VIBRATION);

            saveCocktail(true);
            return true;
        } else {
            // Any other item is left to the default fragment handling.
            return super.onOptionsItemSelected(item);
        }

        return true;

    }

    public void connectView() {
        cocktailName = viewRoot.findViewById(R.id.name);
        process = viewRoot.findViewById(R.id.process);
        ingredients = viewRoot.findViewById(R.id.ingredients);


        // A null cocktail leaves the fields as the layout sets them, for a new entry.
        if (cocktail != null) {
            cocktailName.setText(cocktail.getName());
            process.setText(cocktail.getProcess());
            ingredients.setText(cocktail.getIngredients());
        }

        SharedPreferences mSharePref = activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        // Vibration stays on unless a stored value turns it off, since true is the default when
        // the key is absent.
        vibrationStatus = mSharePref.getBoolean("PREF_VIBRATION", true);
    }

    /**
     * A cocktail that is already stored (non-null id) is deleted and then saved again from the
     * current field text. The cocktail field is set to whatever the util returns; when the util
     * refuses the input, the deleted record is stored again and kept. The dialog appears only for
     * a saved result.
     */
    public CocktailObject saveCocktail(boolean checkInput) {
        // Trimmed, so text of only spaces reaches the util as an empty string.
        String name = cocktailName.getText().toString().trim();
        String ingredientsString = ingredients.getText().toString().trim();
        String processString = process.getText().toString().trim();

        // an already stored cocktail is replaced by the new one
        CocktailObject replaced = null;
        if (cocktail != null && cocktail.getId() != null) {
            AABDatabaseManager mDbManager = new AABDatabaseManager(materialActivity);
            // Removed under the MINE type before the new record is saved, so the edit replaces the
            // stored row.
            mDbManager.deleteCocktail(cocktail, CocktailObject.CType.MINE.getValue());
            replaced = cocktail;
            // Cleared so the util receives null rather than the deleted object.
            cocktail = null;
        }

        SaveCocktailUtil mSaveCocktailUtil = new SaveCocktailUtil(materialActivity);

        cocktail = mSaveCocktailUtil.saveCocktail(checkInput, name, ingredientsString, processString, cocktail);
        if (cocktail != null)
            mSaveCocktailUtil.checkSentCocktailDialog(cocktail, CocktailObject.CType.MINE.getValue());
        else if (replaced != null) {
            // The reinsert returns a new id, which is written back so the kept object matches its
            // row again.
            replaced.setId(new AABDatabaseManager(materialActivity).insertMyCocktail(replaced));
            cocktail = replaced;
        }

        return cocktail;
    }
}
