/*
 * Lists the user's own cocktails (the MINE type) from the local database and refreshes them
 * through HttpGetCocktails, once on creation and on each swipe. The list given to the adapter is
 * kept and refilled after each download, so the adapter only needs to be notified. A floating
 * action menu slides in once the view is created. Pressing it while collapsed vibrates if enabled,
 * hides the button, plays a zoom animation and, when the animation ends, asks the host activity to
 * open AddCocktailFragment. An empty database shows a no-cocktail panel, which is hidden again
 * once rows arrive.
 */
package it.torlefen.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionMenu;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapter;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.task.HttpGetCocktails;
import it.torlefen.util.AnimationsHelper;
import it.torlefen.util.Constants;
import it.torlefen.util.UserEmailFetcher;

import java.util.ArrayList;

public class MyCocktailFragment extends Fragment {
    View viewRoot;
    /**
     * Fixed to the MINE type, which is used for the database reads, the download task and the add
     * screen.
     */
    private final int type = CocktailObject.CType.MINE.getValue();

    AABDatabaseManager db;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RAdapter adapter;
    private Vibrator vibrator;
    private boolean vibrationStatus;
    ArrayList<CocktailObject> results;

    FloatingActionMenu fab;
    /**
     * When true, a press on the menu button collapses the menu instead of opening the add screen.
     */
    boolean fabExpanded = false;
    /**
     * Starts true so the first showFab call slides the button in. showFab and hideFab each act
     * only from the opposite state and then flip this flag.
     */
    private boolean fabHidden = true;

    MaterialActivity materialActivity;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewRoot = inflater.inflate(
                R.layout.fragment_my_cocktail, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;

        // createDB needs viewRoot for the empty panel, and connectView needs materialActivity, so
        // both run after the inflate and the activity lookup. results must also exist before the
        // adapter is built.
        createDB();

        connectView();

        RecyclerView my_recycler_view = viewRoot.findViewById(R.id.my_recycler_view);
        my_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        my_recycler_view.setHasFixedSize(true);
        my_recycler_view.setItemAnimator(new DefaultItemAnimator());

        adapter = new RAdapter(activity, type, results);
        my_recycler_view.setAdapter(adapter);

        setHasOptionsMenu(true);

        initFab();

        // Starts a download at once, so the list is refreshed each time the view is created.
        refreshItems();

        return viewRoot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_cocktail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private void initFab() {
        fab = viewRoot.findViewById(R.id.fab);
        fab.setOnMenuButtonClickListener(v -> {
            if (fabExpanded) {
                fab.toggle(true);
                fabExpanded = false;
            } else {
                addCocktailActivity(v);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFab();
        materialActivity.hideSoftKeyboard();
    }

    private void showFab() {
        // Animating to a translation of 0 returns the button to its layout position.
        if (fab != null && isFabHidden()) {
            animateFab(0, View.VISIBLE);
            fabHidden = false;
        }
    }

    private void hideFab() {
        if (fab != null && !isFabHidden()) {
            fab.close(true);
            // Moves the button down by its own height plus its bottom margin; for example, a 56 px
            // button with a 16 px margin shifts 72 px.
            animateFab(fab.getHeight() + getMarginBottom(fab), View.INVISIBLE);
            fabHidden = true;
        }
    }

    /**
     * The view stays visible while it moves and takes visibilityAfter only when the animation
     * ends. A cancelled animation leaves the visibility as it was.
     */
    private void animateFab(int translationY, final int visibilityAfter) {
        ViewCompat.animate(fab).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(Constants.FAB_ANIMATION_TIME)
                .translationY(translationY)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationCancel(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // This is actually called after the animation is finished
                        fab.setVisibility(visibilityAfter);
                    }

                    @Override
                    public void onAnimationStart(View view) {
                        // This is called before the animation starts
                        fab.setVisibility(View.VISIBLE);
                    }
                });
    }

    private boolean isFabHidden() {
        return fabHidden;
    }

    /**
     * Returns zero when the layout params carry no margins.
     */
    private int getMarginBottom(View v) {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    /**
     * A null or empty result shows the no-cocktail panel and its text. onItemsLoadComplete hides
     * the panel again once rows arrive.
     */
    private void createDB() {
        db = new AABDatabaseManager(activity);
        results = new ArrayList<>();
        results = db.getAllCocktails(type);
        if (results == null || results.isEmpty()) {
            LinearLayout mine = viewRoot.findViewById(R.id.noCocktailRelative);
            mine.setVisibility(View.VISIBLE);
            final TextView noCocktailText = viewRoot.findViewById(R.id.noCocktailText);
            noCocktailText.setText(R.string.noCocktailFound);
        }
    }

    /**
     * Downloads only when an account email is found; otherwise the refresh spinner is stopped
     * through onPause. The spinner is forced on only when the list is empty, and post runs that
     * call later on the view's message queue.
     */
    void refreshItems() {
        String email = UserEmailFetcher.getUserEmail(activity);
        Log.d("MyCocktailFragment", "User email SHA - MyCocktailFragment: " + (email != null ? "available" : "null"));
        if (email != null) {
            if (results == null || results.isEmpty()) {
                if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
                }
            }
            // The completion callback checks isAdded, so a download that finishes after the
            // fragment is detached does not touch its views.
            new HttpGetCocktails(materialActivity, type, () -> {
                if (isAdded()) {
                    onItemsLoadComplete();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onPause();
        }
    }

    /**
     * Refills the list instance passed to the adapter instead of replacing it, so
     * notifyDataSetChanged is enough. A filled list hides the no-cocktail panel.
     */
    void onItemsLoadComplete() {
        results.clear();
        db = new AABDatabaseManager(activity);
        results.addAll(db.getAllCocktails(type));
        db.closeDB();
        // A reload that returns nothing leaves the panel as it was.
        if (!results.isEmpty()) {
            viewRoot.findViewById(R.id.noCocktailRelative).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // Stops the spinner whether or not any rows arrived.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void connectView() {
        mSwipeRefreshLayout = viewRoot
                .findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_load,
                R.color.red_load, R.color.yellow_load, R.color.green_load);

        // Each swipe starts a new download through refreshItems.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshItems);

        // The vibrator and the vibration setting are read once per view creation and used by
        // addCocktailActivity.
        vibrator = materialActivity.getVibratorService();
        vibrationStatus = materialActivity.getVibrationStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The layout is null until connectView has run. refreshItems also calls this method to
        // stop the spinner when there is no email.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    public void addCocktailActivity(View v) {

        if (vibrator != null && vibrationStatus) vibrator.vibrate(Constants.SHOT_VIBRATION);

        hideFab();

        ImageView i = new ImageView(activity);
        i.setBackgroundColor(Color.WHITE);
        i.setDrawingCacheEnabled(true);
        i.buildDrawingCache();

        final View expandedImageView = viewRoot.findViewById(R.id.expanded_image);

        // The add screen opens from the listener built below, so it waits until this animation
        // ends.
        AnimationsHelper.zoomListItem(activity, v, (ImageView) expandedImageView, viewRoot.findViewById(R.id.swipeRefreshLayout),
                buildAnimatorListenerAdapter(), false);
    }

    private AnimatorListenerAdapter buildAnimatorListenerAdapter() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                materialActivity.openCocktailFragment(new AddCocktailFragment(),
                        AddCocktailFragment.class.getName(), null, type);
            }
        };
    }

}
