/*
 * Shows a list of store items in a RecyclerView through RStoreAdapter. createDB builds the items
 * in memory as a one-item list, not from a database query. onCreateView fills results, sets up the
 * list in connectView and then binds the adapter. onResume picks the transition from
 * "PREF_BACK_PRESSED" and clears that flag. When "PREF_FORCE_REFRESH" is set, onResume also clears
 * it and rebuilds both the list and the adapter.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RStoreAdapter;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.StoreItem;

import java.util.ArrayList;

public class StoreFragment extends Fragment {

    View viewRoot;
    Activity activity;

    private RStoreAdapter adapter;
    private RecyclerView mRecyclerView;
    private SharedPreferences prefs;
    ArrayList<StoreItem> results;


    MaterialActivity materialActivity;

    AABDatabaseManager db;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_main, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;

        prefs = materialActivity.getSharedPreferences();

        // results must be filled before the adapter is built from it, and connectView must run
        // before setAdapter uses mRecyclerView.
        this.createDB();
        this.connectView();

        adapter = new RStoreAdapter(results);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setHasOptionsMenu(true);
        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (prefs.getBoolean("PREF_BACK_PRESSED", false)) {

            // After a back press the screen uses the slide-right animation, and the flag is reset
            // so later resumes use the fade.
            activity.overridePendingTransition(R.animator.i_slide_in_right, R.animator.i_slide_out_right);
            prefs.edit().putBoolean("PREF_BACK_PRESSED", false).apply();

        } else {

            activity.overridePendingTransition(0, R.anim.fadeout);

        }

        if (prefs.getBoolean("PREF_FORCE_REFRESH", false)) {
            // With no adapter nothing is refreshed, and the flag stays set for a later resume.
            if (adapter != null) {
                prefs.edit().putBoolean("PREF_FORCE_REFRESH", false).apply();
                this.createDB();
                // A new adapter wraps the new list that createDB just created.
                adapter = new RStoreAdapter(results);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void createDB() {
        // Every call replaces results with a new list holding the same single item.
        results = new ArrayList<>();

        results.add(new StoreItem("uno", "SUMMER", "prova i cocktail dell\'estate", false));
    }

    public void connectView() {
        mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

}
