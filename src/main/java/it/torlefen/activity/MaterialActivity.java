/*
 * Hosts every screen of the app in one activity: a toolbar with a drawer toggle, a navigation
 * drawer fragment, and a fragment container whose back stack it manages. changeFragment clears the
 * stack and leaves one top-level screen as its only entry. openDetailFragment stacks detail
 * screens on top of it and animates the toggle from hamburger to arrow. navigateUp pops them and
 * animates back to the hamburger on reaching the single top-level entry. The open* methods store
 * the current cocktail, its type and the ingredient list in fields that getters expose. The
 * billing state decides whether the banner ad is loaded or removed.
 */
package it.torlefen.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import it.torlefen.R;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.fragment.AddCocktailFragment;
import it.torlefen.fragment.AlcoholTestChoseFragment;
import it.torlefen.fragment.DisplayCocktailFragmentParallax;
import it.torlefen.fragment.MainFragment;
import it.torlefen.fragment.NavigationDrawerFragment;
import it.torlefen.fragment.SearchIngredientsTabFragment;
import it.torlefen.fragment.SettingsFragment;
import it.torlefen.homewidget.WidgetObj;
import it.torlefen.manager.BillingManager;
import it.torlefen.manager.SnackBarManager;
import it.torlefen.manager.ThemeManager;
import it.torlefen.model.AlcoholTest;
import it.torlefen.model.Category;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.Ingredients;
import it.torlefen.speech.SpeechCocktail;
import it.torlefen.util.MyUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MaterialActivity extends AppCompatActivity
{

    private static final String TAG = "MaterialActivity";
    /**
     * Cocktail for the detail screen. It is set by openCocktailFragment and by the widget path
     * before the fragment is opened, and read back through getCocktail.
     */
    public CocktailObject cocktail;
    /**
     * Starts as the LOCAL type value, and each call to openCocktailFragment overwrites it. The
     * widget path passes 0.
     */
    public int type = CocktailObject.CType.LOCAL.getValue();

    /**
     * Menu burger type
     */
    public static final int BURGER = 0;
    /**
     * BURGER (0) and ARROW (1) are also the slide offsets that animateBurger animates towards.
     * Offset 0 draws the hamburger and offset 1 draws the arrow.
     */
    static final int ARROW = 1;
    private BillingManager billingManager;
    ShareDialog shareDialogFB;
    CallbackManager callbackManager;
    Toolbar mToolbar;
    /**
     * Holds the only progress dialog. startProgress replaces it, and stopProgress is called from
     * most lifecycle callbacks and from back presses.
     */
    private ProgressDialog progress = null;
    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private FragmentManager mFragmentManager;
    /**
     * Stays null until openSearchIngredientsFragment stores a list; getIngredients returns it.
     */
    private ArrayList<Ingredients> ingredients;

    // title of the last navigation
    protected String navigation;
    // class name of the navigation selected by the user
    protected String navigationTmp;
    /**
     * Created once per activity instance in onCreate and handed out by getAlcoholBo, so all
     * callers share the same object.
     */
    AlcoholTest alcoholBo;
    SnackBarManager snackBarManager;


    // SharedPreferences
    private SharedPreferences prefs;

    public SpeechCocktail speechCocktail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The billing manager exists before anything else in onCreate, so the first billing
        // callbacks already have a target.
        initBilling();
        // Private preferences file that holds the last navigation class and the vibration flag.
        prefs = getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // uses it.
        ThemeManager.initTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);

        // While this activity is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        alcoholBo = new AlcoholTest();
        // Every fragment operation in this class goes through this support fragment manager.
        if (mFragmentManager == null)
        {
            mFragmentManager = getSupportFragmentManager();
        }

        // The toolbar and drawer toggle are built here. onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected use mDrawerToggle unguarded, so this call must stay inside
        // onCreate.
        configureToolbar();

        // Set up the drawer.
        initNavigationDrawer();

        initBilling();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplication());
        // The Facebook share dialog is exposed through getShareDialogFB. Its callbacks only log
        // the outcome.
        shareDialogFB = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialogFB.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Log.i(TAG, "shareDialogFB.registerCallback:: onSuccess");
            }

            @Override
            public void onCancel()
            {
                Log.i(TAG, "shareDialogFB:: onCancel");
            }

            @Override
            public void onError(FacebookException e)
            {
                Log.e(TAG, "shareDialogFB:: onError", e);
            }
        });

        // initAds runs after setContentView because it looks up the ad view in the inflated
        // layout.
        initAds();
        // The snackbar manager is created here and closed in onDestroy.
        snackBarManager = new SnackBarManager(this);
        this.speechCocktail = new SpeechCocktail(this);
    }

    /**
     * Both arguments are resource ids (a string and a style) and are passed straight to the
     * snackbar manager.
     */
    public void showSnackBar(int message, int style)
    {
        snackBarManager.showSnackBar(message, style);
    }


    /**
     * Opens a cocktail's detail screen when the intent carries a widget cocktail id. Example: an
     * extra of 42 loads cocktail 42, and the screen opens 800 ms later. A missing extra reads as
     * -1 and nothing happens.
     */
    private void openCocktailFromWidget(Intent intent)
    {
        // Check if i come from Widget
        long widgetCocktailId = intent.getLongExtra(WidgetObj.RANDOM_COCKTAIL_ID, -1);

        if (widgetCocktailId != -1)
        {
            // onResume calls this with getIntent() on every resume. Removing the extra here stops
            // the same cocktail from reopening each time the activity comes back.
            intent.removeExtra(WidgetObj.RANDOM_COCKTAIL_ID);           // consume the extra

            AABDatabaseManager db = new AABDatabaseManager(this);
            // The cocktail is read from the database on the calling thread and stored in the
            // shared field before the fragment exists.
            cocktail = db.getCocktail(widgetCocktailId, 0);
            Handler handler = new Handler();
            // The Handler is bound to the current looper, so the detail fragment opens 800 ms
            // after the current lifecycle callback, with type 0.
            handler.postDelayed(() -> openCocktailFragment(new DisplayCocktailFragmentParallax(),
                    DisplayCocktailFragmentParallax.class.getName(), cocktail, 0), 800L);
        }
    }

    /**
     * Back press order: close any progress dialog, then pop a detail screen if one is stacked.
     * With nothing to pop, return to the main screen through the drawer, or ask to exit if the
     * main screen is already shown.
     */
    @Override
    public void onBackPressed()
    {
        stopProgress();
        if (navigateUp())
        {
            Log.d(TAG, "go back fragment stack");
        }
        else
        {
            // Confirm dialog before exit
            if (mFragmentManager.findFragmentByTag(MainFragment.class.getName()) == null)
            {
                // rientra nel fragment principale
                mNavigationDrawerFragment.choseItemByTag(MainFragment.class.getName());
            }
            else
            {
                MyUtility.confirmExit(this);
            }
        }
    }

    /**
     * Finishes the activity directly and skips the back-press logic in onBackPressed.
     */
    public void closeApp()
    {
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // This method never calls setIntent, so getIntent() keeps the launch intent. The new
        // intent is checked for a widget id here instead.
        super.onNewIntent(intent);
        openCocktailFromWidget(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopProgress();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        stopProgress();
        // Handles a widget id in the launch intent. Because the extra is consumed, later resumes
        // do nothing.
        openCocktailFromWidget(getIntent());
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopProgress();
        snackBarManager.closeSnackBar();
        Log.i("TAG", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle gets the home item first; other items fall through to the default
        // handling.
        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // Syncing here brings the hamburger or arrow in line with the restored drawer state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The toggle re-reads its resources after a configuration change.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // If a cocktail detail screen is present, one level is popped before the state is saved.
        // The cocktail it shows lives only in an activity field that is never written to the
        // bundle.
        if (mFragmentManager.findFragmentByTag(DisplayCocktailFragmentParallax.class.getName()) != null)
        {
            navigateUp();
        }
        super.onSaveInstanceState(outState);
    }

    public ShareDialog getShareDialogFB()
    {
        return shareDialogFB;
    }

    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    /*
     * Contains and sets up all the views within the toolbar. After calling
     * this function, the Toolbar will be fully setup and should be prepared to
     * pass make calls to, for example, toolbar.setTitle(title);
     */

    private void configureToolbar()
    {
        // Set up the actionBar
        mToolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, so getSupportActionBar returns it from here
        // on.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.app_name);
        }

        // Set up navigation drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // A toggle built with a toolbar installs its own navigation click listener. On open and
        // close it redraws the options menu through supportInvalidateOptionsMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.openDrawer, R.string.closeDrawer)
        {

            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                // call onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // call onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

        };
        // This must run after the toggle is constructed. It replaces the listener the toggle
        // installed on the toolbar, so taps go through navigateUp first.
        setToolbarNavigationClickListener();
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // true shows the hamburger indicator rather than the up arrow.
        mDrawerToggle.setDrawerIndicatorEnabled(true);// true mostra
        // l'hamburger false
        // la freccia
        // di ritorno
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Makes the indicator match the drawer's state now that the toggle is registered as a
        // drawer listener.
        mDrawerToggle.syncState();
    }

    /**
     * Sets the action to perform when the toolbar is tapped.
     */
    public void setToolbarNavigationClickListener()
    {
        // A tap first tries to pop a detail screen. Only when navigateUp returns false, meaning
        // there was nothing to pop, does the tap open or close the drawer.
        mToolbar.setNavigationOnClickListener(v ->
        {
            // first we try to navigate on the fragment stack
            // if anything happens (false) we can navigate the normal way
            if (!navigateUp())
            {
                // deal with drawer for all other fragments
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else
                {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
            mDrawerToggle.syncState();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        // Returning true displays the inflated standard menu.
        mi.inflate(R.menu.menu_standard, menu);
        return true;
    }

    /**
     * Builds an HTML email with the cocktail name in bold capitals, followed by the ingredients
     * and procedure, and opens a chooser titled with mailText.
     */
    public void reportCocktail(String name, String ingredienti, String procedimento,
                               String mailText,
                               String mailSubject)
    {
        // Modificare la stringa ingredienti cambiando gli a capo con un:

        // -
        if (ingredienti != null
                && !ingredienti.isEmpty())
        {
            // Newlines become "- " so the ingredients sit on one line. Example: "Gin\nTonic"
            // becomes "Gin- Tonic". Null or empty strings are left as they are.
            ingredienti = ingredienti
                    .replace("\n",
                            "- ");
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the share targets to email apps.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"reports@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

        // Upper-casing uses the Italian locale, so the result does not depend on the device
        // locale.
        String html = "<p><b>" + name.toUpperCase(Locale.ITALIAN)
                + "</b></p>"
                + "<small><p>" + ingredienti
                + "</p></small><small><p>" + procedimento + "</p></small>";

        // Html.fromHtml turns the markup into styled text, so the email body carries the bold and
        // small formatting.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        try
        {
            startActivity(Intent.createChooser(i, mailText));
        }
        catch (ActivityNotFoundException ex)
        {
            // If no activity can handle the chooser, the user sees a snackbar instead of an error.
            showSnackBar(R.string.noEmail, R.style.SnackBarAlert);
        }
    }

    /**
     * Loads the banner ad for non-premium users and removes the ad view for premium users. The
     * banner becomes visible only once an ad has loaded.
     */
    public void initAds()
    {
        if (!isPremium(true))
        {
            // Look up the AdView as a resource and load a request.
            AdView adView = findViewById(R.id.adView);
            // initialize the Mobile Ads SDK.
            MobileAds.initialize(this);
            // The request is built before the test device configuration is set. The configuration
            // is global to the SDK and applies when loadAd runs.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            // Any Throwable during configuration or loading is logged, and the activity keeps
            // running without an ad.
            try
            {
                List<String> testDeviceIds = Arrays.asList("581076F36626B3C0E7500F02909E859E");
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                adView.loadAd(adRequest);
            }
            catch (Throwable e)
            {
                Log.e(TAG, "ERROR: adView.loadAd(adRequest)", e);
            }
        }
        else
        {
            removeAds();
        }
    }

    /**
     * Uses the drawer fragment from the layout if one exists. Otherwise it adds one under its
     * class-name tag. commit is asynchronous, so the new fragment attaches after this method
     * returns.
     */
    public void initNavigationDrawer()
    {
        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment) mFragmentManager
                .findFragmentById(R.id.navigation_drawer);
        if (mNavigationDrawerFragment == null)
        {
            try
            {
                mFragmentManager.beginTransaction()
                        .replace(R.id.navigation_drawer,
                                mNavigationDrawerFragment = new NavigationDrawerFragment(),
                                NavigationDrawerFragment.class
                                        .getName()).commit();

            }
            catch (Exception ex)
            {
                // Failures are only logged. mNavigationDrawerFragment may already hold the new
                // instance even if the commit failed.
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Shows a top-level screen as the only back-stack entry, unless a fragment with the same tag
     * already exists, in which case nothing happens. Other methods depend on that single entry:
     * navigateUp pops only when the count is above 1, and openDetailFragment animates the arrow
     * when the count is exactly 1.
     */
    public void changeFragment(Fragment fragment, String tag)
    {
        if (mFragmentManager.findFragmentByTag(tag) == null)
        {
            try
            {
                // CANCELLA TUTTO IL BACK STACK
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // The count is taken before the loop. Each inclusive pop is queued rather than run
                // at once, and the first entry's pop already covers everything above it.
                for (int i = 0; i < count; ++i)
                {
                    int id = getSupportFragmentManager().getBackStackEntryAt(i).getId();
                    try
                    {

                        mFragmentManager.popBackStack(id,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, "Error :: ", ex);
                    }
                }
                // CANCELLA TUTTO IL BACK STACK
                FragmentTransaction fragmentTransaction = mFragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment,
                        tag);
                // The new screen is added to the back stack, so after the queued pops the stack
                // holds exactly this one entry.
                fragmentTransaction.addToBackStack(tag);
                try
                {
                    fragmentTransaction.commit();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "changeFragment :: ", ex);
                    // commit throws once the state has been saved, so the transaction is retried
                    // with commitAllowingStateLoss.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Stores the cocktail and type first, so the new fragment can read them through getCocktail
     * and getType.
     */
    public void openCocktailFragment(Fragment fragment, String tag, CocktailObject cocktail,
                                     int type)
    {
        this.type = type;
        this.cocktail = cocktail;
        openDetailFragment(fragment, tag);
    }

    /**
     * Stores the list for getIngredients, then opens the fragment like any detail screen.
     */
    public void openSearchIngredientsFragment(Fragment fragment, String tag,
                                              ArrayList<Ingredients> ingredients)
    {
        this.ingredients = ingredients;
        openDetailFragment(fragment, tag);
    }

    /**
     * Pushes a detail screen above the current one. It does nothing if a fragment with that tag
     * already exists. Example: with only the top-level entry (count 1) the toggle animates to the
     * arrow. At count 2 or more the arrow is already showing, so there is no animation.
     */
    public void openDetailFragment(Fragment fragment, String tag)
    {
        if (mFragmentManager.findFragmentByTag(tag) == null)
        {
            try
            {
                // test init
                if (mFragmentManager.getBackStackEntryCount() == 1)
                {
                    animateBurger(MaterialActivity.ARROW);
                }
                FragmentTransaction fragmentTransaction = mFragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment,
                        tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();

            }
            catch (Exception ex)
            {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Removes the tagged fragment and pops one back-stack entry. executePendingTransactions
     * applies both before returning. An unknown tag does nothing.
     */
    public void removeFragment(String tag)
    {
        try
        {
            FragmentTransaction fragmentTransaction = mFragmentManager
                    .beginTransaction();
            Fragment f = mFragmentManager.findFragmentByTag(tag);
            if (f != null)
            {
                fragmentTransaction.remove(f);
                fragmentTransaction.commit();
                mFragmentManager.popBackStack();
                mFragmentManager.executePendingTransactions();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    public CocktailObject getCocktail()
    {
        return cocktail;
    }

    public int getType()
    {
        return type;
    }


    /**
     * Values other than BURGER and ARROW are ignored, as are calls made before the toggle exists.
     * ARROW locks the drawer closed so it cannot be swiped open while the arrow shows. BURGER
     * unlocks it.
     */
    public void animateBurger(int menuType)
    {
        if (mDrawerToggle != null && (menuType == MaterialActivity.BURGER || menuType == MaterialActivity.ARROW))
        {
            if (menuType == MaterialActivity.ARROW)
            {
                // DisplayCocktailFragment - CLOSE
                mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            }
            else
            {
                // DisplayCocktailFragment - OPEN
                mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
            }
            // The offset runs from the opposite end to the target. For ARROW (1), (1+1)%2 = 0, so
            // it goes 0 to 1. For BURGER (0), (0+1)%2 = 1, so it goes 1 to 0.
            ValueAnimator anim = ValueAnimator.ofFloat((menuType + 1) % 2, menuType);
            anim.addUpdateListener(valueAnimator ->
            {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                // Each animation frame feeds the offset to the toggle as if the drawer were
                // sliding, which morphs the icon.
                mDrawerToggle.onDrawerSlide(getDrawerLayout(), slideOffset);
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500);
            anim.start();
            mDrawerToggle.syncState();
        }
    }

    /**
     * Pops one detail screen when the stack has more than one entry and reports whether it did.
     * Example: a stack of [Main, Detail] has count 2. The title is restored, the hamburger
     * returns, the stack pops to [Main], and the method returns true.
     */
    public boolean navigateUp()
    {
        hideSoftKeyboard();
        boolean canNavigate = false;
        int count = mFragmentManager.getBackStackEntryCount();
        // With one entry or none, nothing is popped. Callers then handle the drawer or the exit.
        if (count > 1)
        {
            try
            {
                if (count != 2)
                {
                    // For deeper stacks, a zero-length animation pins the offset at 1, so the
                    // arrow stays after the pop.
                    ValueAnimator anim = ValueAnimator.ofFloat(1, 1);
                    anim.addUpdateListener(valueAnimator ->
                    {
                        float slideOffset = (Float) valueAnimator.getAnimatedValue();
                        mDrawerToggle.onDrawerSlide(getDrawerLayout(), slideOffset);
                    });
                    anim.setDuration(0);
                    anim.start();
                }
                else
                {
                    if (getSupportActionBar() != null)
                    {
                        // navigation holds the title stored by updateNavigation for the top-level
                        // screen being returned to.
                        getSupportActionBar().setTitle(navigation);
                    }
                    animateBurger(MaterialActivity.BURGER);
                }
                // Lets an alcohol test or add-cocktail screen save its data before it is popped.
                saveFragmentStateOnNavigateUp();
                mFragmentManager.popBackStack();
                // The pop runs synchronously so layoutWithTabs below sees the fragment that is now
                // showing.
                mFragmentManager.executePendingTransactions();
                supportInvalidateOptionsMenu();
                canNavigate = true;
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error:: ", ex);
                // An exception returns false straight away and skips layoutWithTabs.
                return false;
            }
        }
        if (!canNavigate)
        {
            // control the current fragment while exiting the app
            checkFragmentMethodBeforeChange();
        }
        layoutWithTabs();
        return canNavigate;
    }

    /**
     * The toolbar shadow and elevation are hidden only while the ingredient tab fragment is
     * visible. In every other case both are shown.
     */
    public void layoutWithTabs()
    {
        if (mFragmentManager != null)
        {
            int elevation = R.dimen.toolbar_elevation_none;
            int visibility = View.GONE;
            View shadow = findViewById(R.id.shadow);
            SearchIngredientsTabFragment fragment = (SearchIngredientsTabFragment) mFragmentManager
                    .findFragmentByTag(SearchIngredientsTabFragment.class.getName());
            if (fragment == null
                    || !fragment.isVisible())
            {
                visibility = View.VISIBLE;
                elevation = R.dimen.toolbar_elevation;
            }
            if (shadow != null)
            {
                shadow.setVisibility(visibility);
            }
            if (mToolbar != null)
            {
                // getDimension converts the chosen dimension resource to pixels.
                mToolbar.setElevation(getResources().getDimension(elevation));
            }
        }
    }

    /**
     * Calls save on the settings screen if one is present. navigateUp uses it when it has nothing
     * to pop.
     */
    private void checkFragmentMethodBeforeChange()
    {
        if (mFragmentManager.findFragmentByTag(SettingsFragment.class.getName()) != null)
        {
            SettingsFragment f = (SettingsFragment) mFragmentManager
                    .findFragmentByTag(SettingsFragment.class
                            .getName());
            if (f != null)
                f.save();

        }
    }

    /**
     * Only one fragment saves. If the alcohol test screen is present it is checked first, and the
     * add-cocktail screen is consulted only when it is absent.
     */
    private void saveFragmentStateOnNavigateUp()
    {
        // control the current fragment while exiting the app
        if (mFragmentManager
                .findFragmentByTag(AlcoholTestChoseFragment.class.getName()) != null)
        {
            AlcoholTestChoseFragment f = (AlcoholTestChoseFragment) mFragmentManager
                    .findFragmentByTag(AlcoholTestChoseFragment.class
                            .getName());
            if (f != null)
                f.saveState();

        }
        else if (mFragmentManager
                .findFragmentByTag(AddCocktailFragment.class.getName()) != null)
        {
            AddCocktailFragment f = (AddCocktailFragment) mFragmentManager
                    .findFragmentByTag(AddCocktailFragment.class
                            .getName());
            if (f != null)
                f.saveCocktail(false);
        }
    }

    public DrawerLayout getDrawerLayout()
    {
        // The drawer layout is looked up afresh from the view tree on each call rather than read
        // from the field.
        return findViewById(R.id.drawer_layout);

    }

    public String getNavigationTmp()
    {
        return navigationTmp;
    }

    /**
     * The fragment class name is persisted under "navigation". The title is kept for navigateUp to
     * restore, and the class name is kept for getNavigationTmp.
     */
    public void updateNavigation(String title, Class<?> fragmentClass)
    {
        String fragmentName = fragmentClass.getName();
        prefs.edit().putString("navigation", fragmentName).apply();
        this.navigation = title;
        this.navigationTmp = fragmentName;
    }

    public Fragment getFragmentById(int id)
    {
        // Returns null until the fragment manager has been assigned in onCreate.
        return this.mFragmentManager != null ? this.mFragmentManager.findFragmentById(id) : null;
    }

    public void closeDrawer(int gravity)
    {
        mDrawerLayout.closeDrawer(gravity);

    }

    public void hideSoftKeyboard()
    {
        // The keyboard is hidden only when a view has focus, because its window token is needed.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputMan = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);

            if (inputMan != null)
            {
                inputMan.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }

    public ArrayList<Category> getCategories()
    {
        return Category.Type.getCategories(this);
    }

    /**
     * Searches a freshly built category list in order and returns the first match. It returns null
     * when nothing matches, including when id is null.
     */
    public Category getCategoryFromId(String id)
    {
        for (Category category : this.getCategories())
        {
            if (category.getId().equals(id))
            {
                return category;
            }
        }
        return null;
    }

    public boolean getVibrationStatus()
    {
        // Vibration is on unless the preference has been stored as false.
        return prefs.getBoolean("PREF_VIBRATION", true);
    }

    public Vibrator getVibratorService()
    {
        return ((Vibrator) this.getSystemService(VIBRATOR_SERVICE));
    }

    public SharedPreferences getSharedPreferences()
    {
        return this.prefs;
    }

    public AlcoholTest getAlcoholBo()
    {
        return alcoholBo;
    }

    /**
     * Wires billing events to the UI. A purchase shows a thank-you snackbar and refreshes the
     * settings texts. Initialization refreshes those texts. A premium notice removes the ads.
     */
    private void initBilling()
    {
        billingManager = new BillingManager(this, new BillingManager.ICallback()
        {
            @Override
            public void onProductPurchased()
            {
                MaterialActivity.this.showSnackBar(R.string.thank_you, 0);
                MaterialActivity.this.updateTextViews();
            }

            @Override
            public void onBillingInitialized()
            {
                MaterialActivity.this.updateTextViews();
            }

            @Override
            public void isPremium()
            {
                MaterialActivity.this.removeAds();
            }
        });
    }

    /**
     * On "yes", closes the dialog passed in (if any) and switches the drawer to the settings
     * screen. "No" only closes this alert.
     */
    public void openBePremiumDialog(AlertDialog dialog)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.premium_title);
        builder.setMessage(R.string.premium_alert_msg);

        // Yes
        builder.setPositiveButton(R.string.premium_alert_yes, (dialogInterface, which) ->
        {
            // Chiude il dialog dei cocktail sicuri
            if (dialog != null)
            {
                dialog.dismiss();
            }
            // Apre la schermata delle impostazioni
            mNavigationDrawerFragment.choseItemByTag(SettingsFragment.class
                    .getName());

        });

        // No
        builder.setNegativeButton(R.string.premium_alert_no, (dialogInterface, which) -> { });
        builder.create().show();

    }

    /**
     * Refreshes the settings texts only when the settings screen is present.
     */
    private void updateTextViews()
    {
        if (mFragmentManager
                .findFragmentByTag(SettingsFragment.class.getName()) != null)
        {
            SettingsFragment s = (SettingsFragment) mFragmentManager
                    .findFragmentByTag(SettingsFragment.class.getName());
            if (s != null)
            {
                s.updateTextViews();
            }
        }
    }

    public boolean isPremium(boolean removeAds)
    {
        // Both calls delegate to the billing manager, which is created in onCreate.
        return billingManager.isPremium(removeAds);
    }

    public void setPremiumVersion()
    {
        billingManager.setPremiumVersion();
    }

    /**
     * Removes the settings purchase button if that screen is present, then takes the ad view out
     * of its container. Once removed, later lookups of the ad view return null.
     */
    public void removeAds()
    {
        if (mFragmentManager
                .findFragmentByTag(SettingsFragment.class.getName()) != null)
        {
            SettingsFragment s = (SettingsFragment) mFragmentManager
                    .findFragmentByTag(SettingsFragment.class.getName());
            if (s != null)
            {
                s.removePurchaseButton();
            }
        }
        LinearLayout layout = findViewById(R.id.adsContainer);
        if (layout != null)
        {
            View adView = findViewById(R.id.adView);
            if (adView != null)
            {
                layout.removeView(adView);
            }
        }
    }

    /**
     * Creates the billing manager lazily if it does not exist yet.
     */
    public BillingManager getBillingManager()
    {
        if (billingManager == null)
        {
            initBilling();
        }
        return billingManager;
    }

    public ArrayList<Ingredients> getIngredients()
    {
        return ingredients;
    }

    /**
     * Any dialog still showing is dismissed first, so only one is ever visible and the field
     * always refers to the latest.
     */
    public void startProgress(String title, String message)
    {

        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }

        progress = ProgressDialog.show(this, title, message);
    }

    /**
     * Dismisses the dialog but keeps the reference. Calling this with no dialog, or after the
     * dialog was dismissed, does nothing.
     */
    public void stopProgress()
    {

        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
    }

    @Override
    public void onStop()
    {
        // Stopping and starting both close the dialog, so it never survives the activity leaving
        // the screen.
        stopProgress();
        super.onStop();

    }

    @Override
    public void onStart()
    {
        stopProgress();
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results go only to the superclass, which forwards them to the hosted fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
