/*
 * Builds the navigation drawer list from NavigationItem entries and turns a choice into a fragment
 * swap in the host MaterialActivity. Once the activity exists, the list is built and the first
 * entry is chosen. Choosing an entry, by tap, by index or by fragment class name, updates the
 * title, the activity's navigation state and the intent action, then creates the entry's fragment
 * class by reflection.
 */
package it.torlefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RNavDrawerAdapter;
import it.torlefen.model.NavigationItem;

import java.util.List;

public class NavigationDrawerFragment extends Fragment {
    List<NavigationItem> items;
    private MaterialActivity mActivity;
    private RecyclerView mRecyclerView;
    private RNavDrawerAdapter adapter;
    private CharSequence mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes; onActivityCreated still rebuilds the
        // list against the new view and activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (MaterialActivity) getActivity();

        // Needs getView, which is only set after onCreateView returns, so the menu is built here.
        buildMainMenu();
    }

    public void populateItems() {
        // init the items
        items = NavigationItem.Navigation.getNavigationItems(getActivity());

        // populate the navigation
        adapter = new RNavDrawerAdapter(mActivity, items,
                (position, v) -> choseItem(position));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    public void buildMainMenu() {
        final View rootView = getView();
        // Without a view nothing is built and items stays unset, so choseItem and choseItemByTag
        // need this to have succeeded first.
        if (rootView != null) {
            // create the recyclerview for navigation
            mRecyclerView = rootView.findViewById(R.id.drawer_nav_list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            // populate the views
            populateItems();

            // set the first item as the default
            choseItem(0);
        }
    }

    /**
     * Compares tag with each item's fragment class name, the same string choseFragment uses as the
     * fragment tag. The first match wins, and no match does nothing.
     */
    public void choseItemByTag(String tag) {
        for (NavigationItem it : items) {
            if (it.getFragmentClass().getName().equals(tag)) {
                choseItem(it.getArrayIndex());
                break;
            }
        }
    }

    private void choseFragment(int position) {
        Fragment fragment;
        String tag;

        // The fragment class needs a public no-argument constructor. If reflection fails for any
        // reason, MainFragment is shown instead, under its own class name.
        try {
            Class<?> fragmentClass = items.get(position).getFragmentClass();
            fragment = (Fragment) fragmentClass.getConstructor().newInstance();
            tag = fragmentClass.getName();
        } catch (Exception ex) {
            Log.e("NavigationDrawer", "choseFragment", ex);
            fragment = new MainFragment();
            tag = fragment.getClass().getName();
        }

        // update the main content by replacing fragments
        mActivity.changeFragment(fragment, tag);
    }

    public void choseItem(int position) {
        final NavigationItem navItem = items.get(position);

        // update the title and close the drawer
        selectNavigationItem(navItem);

        mActivity.updateNavigation(navItem.getText(), navItem.getFragmentClass());

        adapter.notifyDataSetChanged();

        mActivity.getIntent().setAction(Intent.ACTION_MAIN);

        choseFragment(position);
    }

    private void selectNavigationItem(NavigationItem navItem) {
        // True only when the runtime class is exactly NavigationItem; a subclass instance leaves
        // mTitle as it was.
        if (navItem.getClass().isAssignableFrom(NavigationItem.class)) {
            mTitle = navItem.getText();
        }

        // The title change and drawer close run 500 ms later on the calling thread's looper.
        // mTitle is read at that time, so two quick choices both end up showing the later title.
        new Handler().postDelayed(() -> {
            ActionBar supportActionBar = mActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(mTitle);
            }

            mActivity.closeDrawer(Gravity.START);
        }, 500L);
    }


}
