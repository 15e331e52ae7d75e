/*
 * Shows the cocktails of the LOCAL type in a recycler list, with a search box and a sort submenu
 * in the options menu. Creation, search and a forced refresh on resume all follow the same path:
 * load results from the database, sort them by the column saved in preferences for this type, then
 * set a new adapter on the list. Picking a sort entry saves the column name and re-sorts the same
 * list in place. Each creation also bumps a launch counter in preferences that can open a rating
 * dialog.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.comparator.CocktailComparator;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.manager.LanguageManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class MainFragment extends Fragment {
    // menu group id of the sorting entries
    private static final int SORT_GROUP_ID = Constants.MENU_SORT_GROUP_ID;

    View viewRoot;
    private SharedPreferences prefs;
    /**
     * Fixed to the local type. It selects both the database rows and the preference key that holds
     * the sort column.
     */
    private int type = CocktailObject.CType.LOCAL.getValue();

    // objetcs
    private AABDatabaseManager db;
    /**
     * Each reload replaces this list instead of refilling it, so each reload must also hand the
     * new list to a fresh adapter.
     */
    private ArrayList<CocktailObject> results;
    private RAdapter adapter;
    private RecyclerView mRecyclerView;
    //dialog box e context
    AlertDialog alertDialogRate;
    MaterialActivity materialActivity;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(
                R.layout.fragment_main, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;
        // The host must be a MaterialActivity: the cast above throws for any other activity, and
        // requireNonNull fails at once if there is no host.
        prefs = Objects.requireNonNull(materialActivity).getSharedPreferences();

        // Order matters: results must be loaded and the recycler view found before the sorted list
        // reaches the adapter.
        createDB();
        connectView();

        reorderList();

        adapter = new RAdapter(activity, type, results);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        showRate();

        setHasOptionsMenu(true);

        return viewRoot;
    }

    /**
     * Stores the sort column by name and turns it back into an index in sortable_columns; with
     * nothing saved, the first column (index 0) is used. A saved name that is missing from the
     * array gives -1, which is passed to the comparator unchanged. Null or empty lists are
     * skipped.
     */
    private void reorderList() {
        if (results != null && !results.isEmpty()) {
            String[] columns = getResources().getStringArray(R.array.sortable_columns);
            int order = Arrays.asList(columns).indexOf(prefs.getString(Constants.SortingPref.getValue(type), columns[0]));
            Collections.sort(results, new CocktailComparator(order));
        }
    }

    /**
     * Counts launches while the rating dialog is enabled. The stored count starts at 1 and is
     * bumped before the check, so the dialog opens when it reaches 8, 16, 24 and so on (stored 7
     * becomes 8, and 8 % 8 == 0). Either button turns the dialog off for good, and the positive
     * one also opens the app's store page. Closing it any other way leaves the flag set, so it
     * comes back eight counts later.
     */
    private void showRate() {
        Long num = prefs.getLong("MainActivity.ACCESS_NUMBER", 1);
        boolean showDialog = prefs.getBoolean("MainActivity.SHOW_DIALOG", true);
        if (showDialog) {
            num++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("MainActivity.ACCESS_NUMBER", num);
            if (num % 8 == 0) {

                // The listener reuses the editor created above, after the new count has already
                // been applied at the end of this method.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            editor.putBoolean("MainActivity.SHOW_DIALOG", false).apply();
                            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.torlefen"));
                            startActivity(store);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            editor.putBoolean("MainActivity.SHOW_DIALOG", false).apply();
                            break;
                    }
                };


                alertDialogRate = new AlertDialog.Builder(activity).setTitle(R.string.vote)
                        .setMessage(R.string.vote_text).setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(R.string.not_show, dialogClickListener).setIcon(R.drawable.ico_star_yellow).show();
            }
            // Runs whether or not the dialog opened, so the new count is saved on each creation
            // while the dialog is enabled.
            editor.apply();
        }
    }

    /**
     * Runs a query for the current type, or reloads the full list when the query is null or empty
     * (as on collapsing the search view). It then re-sorts and sets a new adapter. An empty result
     * shows a snackbar unless the query was the empty string; in every other case the soft
     * keyboard is hidden.
     */
    public void searchCocktail(String tosearch) {
        db = new AABDatabaseManager(activity);

        if (!(tosearch == null) && !(tosearch.length() == 0)) {
            results = db.searchCocktailGeneric(tosearch, type);
        } else {
            createDB();
        }

        // Search results use the same saved sort order as the full list.
        reorderList();

        adapter = new RAdapter(activity, type, results);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        if (results.isEmpty() && (tosearch == null || tosearch.length() != 0)) {
            materialActivity.showSnackBar(R.string.noCocktailFound, R.style.SnackBarAlert);
        } else {
            materialActivity.hideSoftKeyboard();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is used once: it is cleared before the reload, so later resumes skip it. The
        // adapter check requires a view that onCreateView has already built.
        if (prefs.getBoolean("PREF_FORCE_REFRESH", false) && adapter != null) {
            prefs.edit().putBoolean("PREF_FORCE_REFRESH", false).apply();
            createDB();
            reorderList();
            adapter = new RAdapter(activity, type, results);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        LanguageManager.checkLanguage(activity, prefs);

    }

    /**
     * Loads every cocktail of this type into results, replacing the old list, and closes the
     * database right after. The list is left unsorted, so callers follow this with reorderList.
     */
    private void createDB() {
        db = new AABDatabaseManager(activity);
        results = db.getAllCocktails(type);
        db.closeDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem action_order = menu.findItem(R.id.action_order);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The sort entry is hidden while the search view is expanded and shown again when it
        // collapses.
        action_order.setVisible(true);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(
                    Objects.requireNonNull(searchManager).getSearchableInfo(activity.getComponentName()));
            searchView.setIconifiedByDefault(false);

            // Only submitted queries run a search. Typing does nothing, and returning true marks
            // each change as handled.
            final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchCocktail(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            };

            MenuItemCompat.setOnActionExpandListener(searchItem,
                    new MenuItemCompat.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            action_order.setVisible(true);
                            // Collapsing passes null, so the full list of this type is reloaded.
                            searchCocktail(null);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            action_order.setVisible(false);
                            // The query listener is attached when the search view opens.
                            searchView.setOnQueryTextListener(queryTextListener);
                            return true;
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the sort entry fills its submenu before it opens. Every selected item is then
        // checked to see if it belongs to the sort group.
        if (item.getItemId() == R.id.action_order)
            initSortingSubmenu(item);
        checkSortActionPerformed(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * A sort item's order equals its index in sortable_columns, so picking item 2 saves columns[2]
     * and sorts with comparator index 2. The list is sorted in place, so notifying the existing
     * adapter is enough.
     */
    private void checkSortActionPerformed(MenuItem item) {
        if (item.getGroupId() == SORT_GROUP_ID) {
            String[] columns = getResources().getStringArray(R.array.sortable_columns);
            prefs.edit().putString(Constants.SortingPref.getValue(type), columns[item.getOrder()]).apply();
            sortList(item.getOrder());
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    private void sortList(int order) {
        if (results != null)
            Collections.sort(results, new CocktailComparator(order));
    }

    /**
     * Adds one entry per human-readable column, with id and order both set to its index, and only
     * when that id is not already present, so reopening the menu adds no duplicates. This assumes
     * both string arrays have the same length and order. The saved column's entry is checked, and
     * the group is exclusive, so one entry at a time shows as checked.
     */
    private void initSortingSubmenu(MenuItem item) {
        String[] columns = getResources().getStringArray(R.array.sortable_columns);
        String[] niceColumns = getResources().getStringArray(R.array.sortable_columns_human_readable);
        int order = Arrays.asList(columns).indexOf(prefs.getString(Constants.SortingPref.getValue(type), columns[0]));

        SubMenu menu = item.getSubMenu();
        for (int i = 0; i < niceColumns.length; i++) {
            if (menu.findItem(i) == null)
                menu.add(SORT_GROUP_ID, i, i, niceColumns[i]);
            // A saved name missing from columns gives -1, and then no entry is checked.
            if (i == order)
                menu.getItem(i).setChecked(true);
        }
        menu.setGroupCheckable(SORT_GROUP_ID, true, true);
    }

    /**
     * Must run after viewRoot is inflated. Every later adapter swap goes through the mRecyclerView
     * found here.
     */
    public void connectView() {
        mRecyclerView = viewRoot
                .findViewById(R.id.my_recycler_view);
        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
