/*
 * Shows the cocktails of one category, chosen by the "Category" argument, in a list with the
 * category's description card above it. Each onResume reloads the category and its cocktails from
 * the database, rebinds the views, sorts by the stored column and sets a fresh adapter, so
 * onCreateView must already have inflated the root and fetched the preferences. The sort column is
 * kept in shared preferences per cocktail type, and picking a sort submenu entry writes it and
 * resorts the list in place. A per-category flag in preferences decides whether the description is
 * shown, or hidden with pull-to-refresh enabled to bring it back.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.comparator.CocktailComparator;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.Category;
import it.torlefen.model.CocktailObject;
import it.torlefen.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class CategorySelectedFragment extends Fragment {

	// Menu group id of the sorting submenu entries
	private static final int SORTING_ID = Constants.MENU_SORT_GROUP_ID;

	View viewRoot;
	private SharedPreferences prefs;
	private RAdapter adapter;
	Activity activity;
	MaterialActivity materialActivity;
	AABDatabaseManager db;
	Category category;
	ArrayList<CocktailObject> results;
	private RecyclerView mRecyclerView;
	CardView description;
	/**
	 * Cocktail type used as the key for the sort preference and passed to the adapter; it is
	 * always local here.
	 */
	private int type = CocktailObject.CType.LOCAL.getValue();
	String categoryId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_categories, container, false);
		activity = getActivity();
		// Throws at once if the fragment is not attached, because every later step reads
		// preferences and views through the host activity.
		materialActivity = (MaterialActivity) Objects.requireNonNull(activity);
		prefs = materialActivity.getSharedPreferences();
		setHasOptionsMenu(true);
		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// createDB must run before connectView, which reads the category and categoryId it loads;
		// sorting runs before the adapter is built so the first draw is already ordered.
		createDB();
		connectView(category);
		reorderList();
		adapter = new RAdapter(activity, type, results);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter.notifyDataSetChanged();
	}

	private void reorderList() {
		if (results != null && !results.isEmpty()) {
			String[] columnsArray = getResources().getStringArray(R.array.sortable_columns);
			// Finds the stored column name in the resource array; with nothing stored the default
			// is columnsArray[0], which gives position 0, while a stored name missing from the
			// array gives -1.
			int position = Arrays.asList(columnsArray).indexOf(prefs.getString(Constants.SortingPref.getValue(type), columnsArray[0]));
			Collections.sort(results, new CocktailComparator(position));
		}
	}

	private void createDB() {
		// requireArguments throws if the fragment was given no arguments bundle.
		categoryId = requireArguments().getString("Category");
		category = materialActivity.getCategoryFromId(categoryId);
		db = new AABDatabaseManager(activity);
		results = db.getFromCategory(categoryId);
	}

	public void connectView(Category category) {
		mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

		TextView desc = viewRoot.findViewById(R.id.descriptionText);
		desc.setText(category.getDescription());

		SwipeRefreshLayout mSwipeRefreshLayout = viewRoot.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_load, R.color.red_load, R.color.yellow_load,
				R.color.green_load);
		// Pulling down shows the card again and turns pulling off, so the gesture only works while
		// the card is hidden; description is assigned below, before any refresh can fire.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			prefs.edit().putBoolean("SHOW_CATEGORY_" + categoryId, true).apply();
			description.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(false);
		});

		description = viewRoot.findViewById(R.id.description);
		// Defaults to true, so a category whose card was never closed shows its description with
		// pull-to-refresh off.
		boolean show = prefs.getBoolean("SHOW_CATEGORY_" + categoryId, true);
		if (show) {
			description.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setEnabled(false);
		} else {
			description.setVisibility(View.GONE);
			mSwipeRefreshLayout.setEnabled(true);
		}

		ImageView close = viewRoot.findViewById(R.id.closeCategoryDesc);
		// Closing stores false for this category, hides the card and enables pull-down as the way
		// to restore it.
		close.setOnClickListener(v -> {
			prefs.edit().putBoolean("SHOW_CATEGORY_" + categoryId, false).apply();
			description.setVisibility(View.GONE);
			mSwipeRefreshLayout.setEnabled(true);
			materialActivity.showSnackBar(R.string.categoryDescriptionDeleted, R.style.SnackBarInfo);
		});
		materialActivity.getToolbar().setTitle(category.getTitle());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem itemOrder = menu.findItem(R.id.action_order);
		// The menu resource also holds a search action, which is hidden so that only ordering is
		// offered.
		menu.findItem(R.id.action_search).setVisible(false);
		itemOrder.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The submenu is filled when the order action is tapped, before it opens; every item then
		// goes through the sort check, which ignores items outside the sort group.
		if (item.getItemId() == R.id.action_order) initSortingSubmenu(item);
		checkSortActionPerformed(item);
		return super.onOptionsItemSelected(item);
	}

	private void checkSortActionPerformed(MenuItem item) {
		if (item.getGroupId() == SORTING_ID) {
			String[] columnsArray = getResources().getStringArray(R.array.sortable_columns);
			// The item's order equals its index in the column array, because initSortingSubmenu
			// adds entry i with order i, so the stored name is the one reorderList looks up on the
			// next resume.
			prefs.edit().putString(Constants.SortingPref.getValue(type), columnsArray[item.getOrder()]).apply();
			sortList(item.getOrder());
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	private void sortList(int itemOrder) {
		if (results != null) {
			Collections.sort(results, new CocktailComparator(itemOrder));
		}
	}

	private void initSortingSubmenu(MenuItem item) {
		String[] columnsArray = getResources().getStringArray(R.array.sortable_columns);
		String[] columnsArrayHumanReadable = getResources().getStringArray(R.array.sortable_columns_human_readable);
		int currentPos = Arrays.asList(columnsArray).indexOf(prefs.getString(Constants.SortingPref.getValue(type),
				columnsArray[0]));
		final SubMenu submenu = item.getSubMenu();
		for (int i = 0; i < columnsArrayHumanReadable.length; i++) {
			// Entries are added only when missing, so opening the menu again does not duplicate
			// them; label i pairs with the column name at the same index.
			if (submenu.findItem(i) == null) submenu.add(SORTING_ID, i, i, columnsArrayHumanReadable[i]);
			if (i == currentPos) submenu.getItem(i).setChecked(true);
		}
		// An exclusive checkable group makes the entries act as radio buttons, so checking one
		// clears the others.
		submenu.setGroupCheckable(SORTING_ID, true, true);
	}
}
