/*
 * Shows the categories supplied by MaterialActivity in a vertical RecyclerView. On each resume it
 * picks the activity transition from a back-pressed flag and, when a force-refresh flag is set,
 * reloads the list and installs a new adapter; both flags live in the activity's shared
 * preferences and are cleared once acted on.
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
import it.torlefen.adapter.AdapterCategories;
import it.torlefen.model.Category;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

	View viewRoot;
	private RecyclerView mRecyclerView;
	private AdapterCategories adapter;
	ArrayList<Category> results;
	private SharedPreferences prefs;
	MaterialActivity materialActivity;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_main, container, false);
		activity = getActivity();
		this.materialActivity = (MaterialActivity) getActivity();
		prefs = materialActivity.getSharedPreferences();
		// The list is fetched before the adapter is built, since the adapter is created with it.
		createDB();
		connectView();
		adapter = new AdapterCategories(activity, results);

		mRecyclerView.setAdapter(adapter);

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		this.setHasOptionsMenu(true);
		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean isBackpressed = prefs.getBoolean("PREF_BACK_PRESSED", false);

		// The back-pressed flag selects a slide transition and is then reset, so only the next
		// resume after it was set slides; otherwise a fade-out is used.
		if (isBackpressed) {
			activity.overridePendingTransition(R.animator.i_slide_in_right, R.animator.i_slide_out_right);
			prefs.edit().putBoolean("PREF_BACK_PRESSED", false).apply();
		} else {
			activity.overridePendingTransition(0, R.anim.fadeout);
		}

		boolean refresh = prefs.getBoolean("PREF_FORCE_REFRESH", false);
		if (refresh) {
			// The refresh flag is cleared only when an adapter exists; onCreateView creates one
			// before the first resume.
			if (adapter != null) { 
				// reset flag
				prefs.edit().putBoolean("PREF_FORCE_REFRESH", false).apply();

				createDB();
				adapter = new AdapterCategories(activity, results);
				mRecyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private void createDB() {
		results = materialActivity.getCategories();
	}

	public void connectView() {

		mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

}
