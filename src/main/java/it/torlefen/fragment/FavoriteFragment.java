/*
 * Lists the favorite cocktails of local type, loaded once when the view is created, with a
 * placeholder message when there are none. The list is rebuilt on resume only while the
 * "PREF_FORCE_REFRESH" flag is set in shared preferences, and the flag is cleared then, so each
 * request causes one reload. onResume also picks the entry transition from the "PREF_BACK_PRESSED"
 * flag and clears that flag after using it.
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

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

	View viewRoot;
	private SharedPreferences prefs;
	private RAdapter adapter;
	Activity activity;
	MaterialActivity materialActivity;
	AABDatabaseManager db;
	ArrayList<CocktailObject> results;
	private RecyclerView mRecyclerView;
	private int type = CocktailObject.CType.LOCAL.getValue();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_main, container, false);
		activity = getActivity();
		materialActivity = (MaterialActivity) activity;
		prefs = materialActivity != null ? materialActivity.getSharedPreferences() : null;
		// createDB needs viewRoot to toggle the placeholder, so it runs after inflation;
		// connectView must run before the adapter is set on mRecyclerView.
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
		// A set back flag gives a slide transition toward the right; otherwise only a fade out is
		// applied.
		if (prefs.getBoolean("PREF_BACK_PRESSED", false)) {
			activity.overridePendingTransition(R.animator.i_slide_in_right, R.animator.i_slide_out_right);
			prefs.edit().putBoolean("PREF_BACK_PRESSED", false).apply();
		} else {
			activity.overridePendingTransition(0, R.anim.fadeout);
		}
		if (prefs.getBoolean("PREF_FORCE_REFRESH", false)) {
			// While no adapter exists the refresh is skipped and the flag stays set.
			if (adapter != null) {
				prefs.edit().putBoolean("PREF_FORCE_REFRESH", false).apply();
				createDB();
				adapter = new RAdapter(activity, type, results);
				mRecyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void createDB() {
		db = new AABDatabaseManager(activity);
		results = db.getAllFavorite(CocktailObject.CType.LOCAL.getValue());
		// Null and empty results both show the placeholder; visibility is set on every load, so a
		// list that gains favorites hides it again.
		if (results == null || results.isEmpty()) {

			LinearLayout rl = viewRoot.findViewById(R.id.noCocktailRelative);
			rl.setVisibility(View.VISIBLE);
			TextView tv = viewRoot.findViewById(R.id.noCocktailText);
			tv.setText(R.string.noFavorite);
		} else {
			viewRoot.findViewById(R.id.noCocktailRelative).setVisibility(View.GONE);
		}
	}

	public void connectView() {
		mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

}
