/*
 * Hosts the three ingredient-search result tabs in a ViewPager with icon-only tab headers.
 * onCreateView inflates the layout and sets the action bar title. onViewCreated then builds the
 * pager, links the TabLayout to it and only after that sets the icons. onResume picks the activity
 * transition from the shared "PREF_BACK_PRESSED" flag and resets it. The tabs are
 * SearchIngredientsResultFragment instances that differ only in the PAGE number each one receives.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchIngredientsTabFragment extends Fragment {

    View viewRoot;
    Activity activity;
    MaterialActivity materialActivity;
    private TabLayout tabLayout;
    private SharedPreferences prefs;

    /**
     * Indexed by tab position 0 to 2, matching the three pages added in setupViewPager in the same
     * order.
     */
    private int[] tabIcons = {
            R.drawable.ic_drink_bar_cocktails_white,
            R.drawable.ic_bunch_white,
            R.drawable.ic_globe_white
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_list_tabs, container, false);

        activity = getActivity();
        // Unchecked cast: when the host is not a MaterialActivity this throws, and a null activity
        // fails on the next line.
        materialActivity = (MaterialActivity) activity;

        prefs = materialActivity.getSharedPreferences();

        ActionBar actionBar = materialActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_ingredients);
        }

        setHasOptionsMenu(true);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewRoot is the same view passed in as view, since onCreateView returned it.
        ViewPager viewPager = viewRoot.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = viewRoot.findViewById(R.id.tabs);
        // setupWithViewPager fills the tabs from the adapter, so the pager must already have its
        // adapter here.
        tabLayout.setupWithViewPager(viewPager);
        // Icons must be set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter and would drop icons set earlier.
        setupTabIcons();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (prefs.getBoolean("PREF_BACK_PRESSED", false)) {

            // After a back press the screen uses the slide-right animation, and the flag is reset
            // so the next resume falls back to the fade.
            activity.overridePendingTransition(R.animator.i_slide_in_right, R.animator.i_slide_out_right);
            prefs.edit().putBoolean("PREF_BACK_PRESSED", false).apply();

        } else {

            // An enter resource of 0 means no enter animation, so only the fade-out of the
            // previous screen plays.
            activity.overridePendingTransition(0, R.anim.fadeout);

        }

    }

    public void connectView() {

    }


    /**
     * layoutWithTabs is called on the activity before the adapter is attached.
     */
    private void setupViewPager(ViewPager viewPager) {
        materialActivity.layoutWithTabs();
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        // The pages receive PAGE 0, 1 and 2, which each result fragment uses as its cocktail type
        // code.
        adapter.addFragment(new SearchIngredientsResultFragment(), 0);
        adapter.addFragment(new SearchIngredientsResultFragment(), 1);
        adapter.addFragment(new SearchIngredientsResultFragment(), 2);
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {

        // getTabAt returns null for a missing position, so each tab is checked before its icon is
        // set.
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.setIcon(tabIcons[0]);
            }
            tab = tabLayout.getTabAt(1);
            if (tab != null) {
                tab.setIcon(tabIcons[1]);
            }
            tab = tabLayout.getTabAt(2);
            if (tab != null) {
                tab.setIcon(tabIcons[2]);
            }
        }
    }

    /**
     * Pages are kept in insertion order: getItem returns the instance stored at that position, and
     * getCount is the list size, so the pager shows exactly the fragments added.
     */
    class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The page number is stored under "PAGE", the key SearchIngredientsResultFragment reads in
         * onCreate. It must be set before the pager adds the fragment.
         */
        void addFragment(Fragment fragment, int page) {
            Bundle b = new Bundle();
            b.putInt("PAGE", page);
            fragment.setArguments(b);
            mFragmentList.add(fragment);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // A null title leaves the headers empty, so only the icons from setupTabIcons appear.
            return null;
        }

    }

}
