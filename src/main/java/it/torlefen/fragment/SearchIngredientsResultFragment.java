/*
 * Lists the cocktails that match the ingredients held by the hosting MaterialActivity, for one tab
 * chosen by the "PAGE" argument. onCreate reads the page, and onCreateView copies it into type.
 * onCreateView then runs the query in createDB, sets up the RecyclerView through connectView and
 * binds the results to an RAdapter. onResume reruns the query and swaps the adapter whenever the
 * shared "PREF_FORCE_REFRESH" flag is set. createDB needs viewRoot already inflated, because it
 * shows or hides the empty-result panel inside it.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.Ingredients;

import java.util.ArrayList;
import java.util.Objects;

public class SearchIngredientsResultFragment extends Fragment {
    View viewRoot;
    private RAdapter adapter;
    private RecyclerView mRecyclerView;
    private SharedPreferences prefs;
    ArrayList<CocktailObject> results;
    Activity activity;
    MaterialActivity materialActivity;
    AABDatabaseManager db;
    /**
     * The LOCAL value is only an initial value: onCreateView overwrites type with page, so the tab
     * index passed as "PAGE" becomes the type code handed to the query and the adapter.
     */
    private int type = CocktailObject.CType.LOCAL.getValue();
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the page stays 0.
            page = getArguments().getInt("PAGE", 0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_main, container, false);

        activity = getActivity();
        // requireNonNull throws at once when the fragment has no activity. The cast throws
        // ClassCastException when the host is not a MaterialActivity.
        materialActivity = (MaterialActivity) Objects.requireNonNull(activity);

        prefs = materialActivity.getSharedPreferences();
        // For example, the third tab gets PAGE 2, so it queries and renders with type 2.
        type = page;

        // createDB must come first, because it fills results before the adapter is built from
        // them. connectView must come before setAdapter, because it assigns mRecyclerView.
        createDB();
        connectView();

        adapter = new RAdapter(activity, type, results);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setHasOptionsMenu(true);
        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (prefs.getBoolean("PREF_FORCE_REFRESH", false)) {
            // With no adapter (view not yet created) nothing happens, and the flag stays set so a
            // later resume can still act on it.
            if (adapter != null) {
                // The flag is cleared before reloading, so each request triggers a single reload.
                prefs.edit().putBoolean("PREF_FORCE_REFRESH", false).apply();
                createDB();
                // A new adapter is built because createDB replaced results with a new list, which
                // the old adapter does not hold.
                adapter = new RAdapter(activity, type, results);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Each call makes a new AABDatabaseManager, turns the chosen ingredients into a name array,
     * queries with the current type and updates the empty-result panel.
     */
    private void createDB() {
        // creates the Database
        db = new AABDatabaseManager(activity);

        // gets the list of ingredients set by the user
        ArrayList<Ingredients> ingredients = materialActivity.getIngredients();
        String[] ingredientsName;

        // if any ingredient was chosen
        if (ingredients != null) {

            ingredientsName = new String[ingredients.size()];
            // for each ingredient chosen
            for (int i = 0; i < ingredients.size(); i++) {

                ingredientsName[i] = ingredients.get(i).getIngredients();
            }

        } else {

            // A null ingredient list becomes an empty array, so the query still runs; its result
            // for no names depends on AABDatabaseManager.
            ingredientsName = new String[]{};
        }

        // get all the cocktail that contains the ingredients
        results = db.searchCocktailByIngredients(ingredientsName, type);

        // if no cocktail was found
        if (results == null || results.isEmpty()) {

            // Null and empty results both show the panel with the noCocktailFound text. Otherwise
            // the panel is hidden, so a refresh that finds cocktails hides a panel shown earlier.
            LinearLayout noCocktailRelative = viewRoot.findViewById(R.id.noCocktailRelative);
            noCocktailRelative.setVisibility(View.VISIBLE);
            TextView noCocktailText = viewRoot.findViewById(R.id.noCocktailText);
            noCocktailText.setText(R.string.noCocktailFound);
        } else {
            viewRoot.findViewById(R.id.noCocktailRelative).setVisibility(View.GONE);
        }
    }

    /**
     * It uses a vertical LinearLayoutManager and must run after viewRoot is inflated.
     */
    public void connectView() {
        mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

}
