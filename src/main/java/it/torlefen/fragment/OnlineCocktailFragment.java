package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.comparator.CocktailOnlineComparator;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.task.HttpGetCocktails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the online cocktails (type ONLINE), newest first, and refreshes them through
 * HttpGetCocktails on creation and on swipe. A swipe downloads the whole list again; the super
 * user also gets the cocktails awaiting approval.
 */
public class OnlineCocktailFragment extends Fragment {
    View viewRoot;
    private final int type = CocktailObject.CType.ONLINE.getValue();

    AABDatabaseManager db;
    private SharedPreferences prefs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RAdapter adapter;
    ArrayList<CocktailObject> results;

    MaterialActivity materialActivity;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(
                R.layout.fragment_online, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;
        prefs = materialActivity.getSharedPreferences();

        // createDB needs viewRoot for the empty-state views, so it runs after inflation.
        // connectView must run before refreshItems, which uses mSwipeRefreshLayout.
        createDB();

        connectView();

        RecyclerView my_recycler_view = viewRoot.findViewById(R.id.my_recycler_view);
        my_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        my_recycler_view.setHasFixedSize(true);
        my_recycler_view.setItemAnimator(new DefaultItemAnimator());

        adapter = new RAdapter(activity, type, results);
        my_recycler_view.setAdapter(adapter);

        refreshItems(false);

        return viewRoot;
    }

    private void createDB() {
        db = new AABDatabaseManager(activity);
        results = db.getAllCocktails(type);
        db.closeDB();
        // 0 sorts by insert date, newest first
        Collections.sort(results, new CocktailOnlineComparator(0));
        showNoCocktail();
    }

    private void showNoCocktail() {
        LinearLayout noCocktail = viewRoot.findViewById(R.id.noCocktailRelative);
        if (results.isEmpty()) {
            noCocktail.setVisibility(View.VISIBLE);
            TextView noCocktailText = viewRoot.findViewById(R.id.noCocktailText);
            noCocktailText.setText(R.string.noCocktailFound);
        } else {
            noCocktail.setVisibility(View.GONE);
        }
    }

    /**
     * forceRefresh downloads all the approved cocktails again instead of the new ones only. The
     * spinner is forced on only for an empty list, posted so it runs after layout.
     */
    void refreshItems(boolean forceRefresh) {
        if (results.isEmpty()) {
            if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
            }
        }
        // Each finished download reloads the list; the isAdded check keeps the callback from
        // touching a detached fragment. The cocktails awaiting approval (type 3) are asked for
        // only after type 2 is done, since both write the same database.
        HttpGetCocktails task = new HttpGetCocktails(materialActivity, type, () -> {
            if (isAdded()) {
                onItemsLoadComplete();
                if (prefs.getBoolean("SUPER_USER", false)) {
                    new HttpGetCocktails(materialActivity, 3, () -> {
                        if (isAdded()) {
                            onItemsLoadComplete();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        task.setForceRefresh(forceRefresh);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refills the list instance passed to the adapter instead of replacing it, so
     * notifyDataSetChanged is enough.
     */
    void onItemsLoadComplete() {
        results.clear();
        db = new AABDatabaseManager(activity);
        results.addAll(db.getAllCocktails(type));
        db.closeDB();
        Collections.sort(results, new CocktailOnlineComparator(0));
        adapter.notifyDataSetChanged();
        showNoCocktail();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void connectView() {
        mSwipeRefreshLayout = viewRoot
                .findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_load,
                R.color.red_load, R.color.yellow_load, R.color.green_load);

        mSwipeRefreshLayout.setOnRefreshListener(() -> refreshItems(true));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
}
