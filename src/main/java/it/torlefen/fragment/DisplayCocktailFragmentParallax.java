/*
 * Shows one cocktail's details in a parallax scroll layout with a floating action button.
 * onCreateView takes the cocktail, its type, the preferences and the speech helper from the host
 * MaterialActivity, fills the text views, decodes and blurs a bundled image on a background task
 * for local cocktails only, and then calls initScroll to wire the FAB and the scroll callbacks.
 * Each scroll event goes to onScrollChanged, which moves the overlay, photo and FAB and swaps the
 * action bar title as the FAB hides or shows. Menu items and share icons go through shareCocktail,
 * delete, edit and the HTTP tasks, whose callbacks show snackbars and update the favorite state
 * and FAB icon. currentFavorite is shared state: it indexes mDrawables and is compared with
 * oldFavorite to set the refresh preference.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.database.CocktailUtil;
import it.torlefen.model.Category;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.speech.SpeechCocktail;
import it.torlefen.task.HttpApproveCocktailRequestTask;
import it.torlefen.task.HttpDeleteCocktail;
import it.torlefen.task.HttpLikeRequestTask;
import it.torlefen.util.CocktailConverter;
import it.torlefen.util.Constants;
import it.torlefen.util.Display;
import it.torlefen.util.MyUtility;
import it.torlefen.util.SaveCocktailUtil;
import it.torlefen.util.UserEmailFetcher;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the scroll view's callback so that every scroll position reaches onScrollChanged;
 * the host activity is cast to MaterialActivity, so any other host throws ClassCastException in
 * onCreateView.
 */
public class DisplayCocktailFragmentParallax extends Fragment implements ObservableScrollViewCallbacks {

    final private static String TAG = "DisplayCocktailActivity";
    Activity activity;
    View viewRoot;
    /**
     * Stays false until connectView reads PREF_VIBRATION, which defaults to true; every vibrate
     * call in this class checks it together with a non-null vibrator.
     */
    private boolean vibrationStatus = false;
    private SharedPreferences prefs;
    private ImageView photo;
    private ImageView photo_bg;
    private TextView ingredients;
    private TextView process;
    private LinearLayout processLayout;
    private CocktailObject cocktail;
    private Vibrator vibrator;
    /**
     * Starts as the LOCAL value and is replaced by the host's getType() in onCreateView;
     * initScroll compares it with the LOCAL and ONLINE enum values, while onCreateOptionsMenu
     * switches on the literal values 1 and 2.
     */
    private int type = CocktailObject.CType.LOCAL.getValue();

    private ObservableScrollView mScrollView;
    private View mOverlayView;

    /**
     * Pixel threshold: once the FAB's Y translation drops below it, the FAB is hidden and the
     * cocktail name goes into the action bar.
     */
    private int mFlexibleSpaceShowFabOffset;
    private int mFlexibleSpaceImageHeight;
    /**
     * initScroll sets this to 0, so the overlay and FAB clamps in onScrollChanged run up to the
     * top edge of the scroll view.
     */
    private int mActionBarSize;

    private FloatingActionButton mFab;
    /**
     * Index 0 holds the empty icon and index 1 the filled one, and the array is indexed directly
     * by the favorite flag, so currentFavorite must stay 0 or 1.
     */
    private final Drawable[] mDrawables = new Drawable[2];
    private int mFabMargin;
    /**
     * Starts false while the FAB is scaled to 0, so the first showFab call animates it in; it
     * stops the same animation from restarting on every scroll event.
     */
    private boolean mFabIsShown;
    /**
     * currentFavorite tracks the live flag after each toggle; oldFavorite keeps the value from
     * creation so setFavorite can tell whether the net state changed.
     */
    int currentFavorite;
    int oldFavorite;
    boolean valueChanged = false;

    private CocktailUtil cocktailImageUtil = null;

    private MyUtility myUtility = null;

    // Speech
    SpeechCocktail speechCocktail;
    ActionBar actionBar;
    /**
     * Built once when the fragment is constructed and reused for every short vibration;
     * VibrationEffect needs API level 26.
     */
    VibrationEffect oneShot = VibrationEffect.createOneShot(Constants.SHOT_VIBRATION, VibrationEffect.DEFAULT_AMPLITUDE);
    MaterialActivity materialActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before the activity check, and null is returned when there is no
        // host activity, so no listeners get attached.
        viewRoot = inflater.inflate(R.layout.fragment_display_cocktail_parallax, container, false);
        this.activity = getActivity();
        if (this.activity == null) {
            return null;
        }

        // setup toolbar
        materialActivity = (MaterialActivity) this.activity;
        materialActivity.setToolbarNavigationClickListener();

        setHasOptionsMenu(true);
        setRetainInstance(false);

        prefs = materialActivity.getSharedPreferences();

        // Get Cocktail
        cocktail = materialActivity.getCocktail();
        // Without a cocktail the fragment removes itself and returns the bare inflated view, so
        // connectView, initScroll and the speech helper are never set up.
        if (cocktail == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return viewRoot;
        }

        // Speech Cocktail
        speechCocktail = materialActivity.speechCocktail;
        type = materialActivity.getType();
        actionBar = materialActivity.getSupportActionBar();
        cocktailImageUtil = new CocktailUtil();
        myUtility = new MyUtility();

        // connectView reads prefs, type, cocktail and speechCocktail, so it must run after they
        // are assigned above; a null speechCocktail would throw there.
        connectView();
        stopProgress();

        // Check old favorite value
        currentFavorite = cocktail.getFavorite();
        oldFavorite = currentFavorite;

        // Cocktail title
        TextView name = viewRoot.findViewById(R.id.title);
        name.setText(cocktail.getName());

        // The title is blanked here and filled in again by onScrollChanged once the header has
        // scrolled far enough for the FAB to hide.
        if (materialActivity.getSupportActionBar() != null) {
            materialActivity.getSupportActionBar().setTitle("");
        }

        // Ingredients
        ingredients.setText(cocktail.getIngredients());

        // ABV
        TextView abv = viewRoot.findViewById(R.id.abv);
        String abvString = cocktail.getAbv();
        // A color id of 0 means getAbvColor found no color, so the badge is hidden; otherwise
        // "%s%%" turns "12" into "12%".
        int abvColorId = CocktailUtil.getAbvColor(abvString);
        if (abvColorId != 0) {
            // The cast requires the badge background to be a GradientDrawable; its fill color is
            // set from the resolved ABV color.
            GradientDrawable bgShape = (GradientDrawable) abv.getBackground();
            bgShape.setColor(ContextCompat.getColor(activity, abvColorId));
            abv.setText(String.format("%s%%", abvString));
        } else {
            abv.setVisibility(View.INVISIBLE);
        }

        // CAL
        TextView calories = viewRoot.findViewById(R.id.cal);
        LinearLayout calCircle = viewRoot.findViewById(R.id.calCircle);
        String calStr = cocktail.getCalories();
        // Null or empty calories hides the circle with INVISIBLE, which keeps its space in the
        // layout, while a missing glass below uses GONE and removes its row.
        if (calStr != null && !calStr.isEmpty()) {
            GradientDrawable bgShape = (GradientDrawable) calCircle.getBackground();
            bgShape.setColor(ContextCompat.getColor(activity, R.color.colorItemSelected4));
            calories.setText(calStr);
        } else {
            calCircle.setVisibility(View.INVISIBLE);
        }

        // Glass
        String glassStr = cocktail.getGlass();
        if (glassStr != null && !glassStr.isEmpty()) {
            TextView glass = viewRoot.findViewById(R.id.glass);
            glass.setText(glassStr);
        } else {
            View glassLayout = viewRoot.findViewById(R.id.glassLayout);
            glassLayout.setVisibility(View.GONE);
        }

        // Category
        String categories = cocktail.getCategories();
        LinearLayout catLayout = viewRoot.findViewById(R.id.categoriesLayout);
        if (categories != null && !categories.isEmpty()) {
            LinearLayout catLayoutChild = viewRoot.findViewById(R.id.categoriesHorizontalLayout);
            // Categories are comma-separated ids with no trimming: "3,7" produces two buttons with
            // view ids 0 and 1, and " 7" would be looked up with its leading space.
            final String[] cats = categories.split(",");
            for (int i = 0, catsLength = cats.length; i < catsLength; i++) {
                final String c = cats[i];
                View catBut = materialActivity.getLayoutInflater().inflate(R.layout.category_button, null);
                catBut.setId(i);

                TextView catTitle = catBut.findViewById(R.id.categoriesTitle);
                Category cat = materialActivity.getCategoryFromId(c);
                catTitle.setText(cat.getTitle());

                CardView cardView = catBut.findViewById(R.id.card_view_category);
                cardView.setCardBackgroundColor(ContextCompat.getColor(activity, Category.Type.getColor(c)));
                // A tap removes this fragment and any open CategorySelectedFragment, then opens a
                // new one whose "Category" argument is this button's id.
                cardView.setOnClickListener(view -> {
                    materialActivity.removeFragment(DisplayCocktailFragmentParallax.class.getName());
                    materialActivity.removeFragment(CategorySelectedFragment.class.getName());
                    CategorySelectedFragment categorySelectedFragment = new CategorySelectedFragment();
                    Bundle b = new Bundle();
                    b.putString("Category", c);
                    categorySelectedFragment.setArguments(b);
                    materialActivity.openDetailFragment(categorySelectedFragment, CategorySelectedFragment.class.getName());
                });

                catLayoutChild.addView(catBut);
            }
            catLayout.setVisibility(View.VISIBLE);
        } else {
            catLayout.setVisibility(View.GONE);
        }

        // Process
        process.setText(cocktail.getProcess());
        // Only an empty or null process hides the process block; the text is set before the check
        // either way.
        if (cocktail.getProcess() == null || cocktail.getProcess().length() == 0) {
            processLayout.setVisibility(View.INVISIBLE);
        }

        TypedValue typedValue = new TypedValue();
        this.activity.getTheme().resolveAttribute(R.attr.colorAccentCustom, typedValue, true);
        int color = typedValue.data;

        // PHOTO
        if (type == CocktailObject.CType.LOCAL.getValue()) {

            new AsyncTask<Void, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    // Runs off the main thread; the returned resource id is treated as not found
                    // when it is null or 0.
                    return cocktailImageUtil.findGenericImage(cocktail.getImageName(), DisplayCocktailFragmentParallax.this.activity, false);
                }

                @Override
                protected void onPostExecute(Integer imgId) {
                    // The task can finish after the fragment is detached, and getResources would
                    // throw then, so results are dropped unless the fragment is still added.
                    if (isAdded()) {
                        if (imgId != null && imgId != 0) {
                            photo.setImageResource(imgId);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 2 halves width and height for the background copy; the
                            // crop keeps the top two thirds using integer division first, so a
                            // height of 899 gives 299 * 2 = 598 rows.
                            options.inSampleSize = 2;
                            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), imgId, options);
                            Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                                    originalBitmap.getHeight() / 3 * 2);

                            // Set Blur effect
                            photo_bg.setImageBitmap(Display.blurRenderScript(materialActivity, croppedBitmap, 17));
                        } else {
                            // When no image is found, the placeholder is centered instead of
                            // scaled and the blurred background stays empty.
                            photo.setImageResource(R.drawable.ic_bancone_big);
                            photo.setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            photo.setImageResource(R.drawable.ic_bancone_big);
            photo.setScaleType(ImageView.ScaleType.CENTER);
        }

        vibrator = materialActivity.getVibratorService();
        // Rebuilding the menu runs onCreateOptionsMenu, which reads mFab and viewRoot, both of
        // which are assigned by this point.
        materialActivity.supportInvalidateOptionsMenu();

        mScrollView = viewRoot.findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        if (this.cocktail != null) {
            this.activity.setTitle(this.cocktail.getName());
            materialActivity.hideSoftKeyboard();
        }

        // Check Layout
        materialActivity.layoutWithTabs();

        // initScroll runs last because it needs mFab, cocktail and type, and it starts the first
        // layout pass of onScrollChanged.
        initScroll();

        return viewRoot;
    }

    /**
     * Text-to-speech is shut down only when the host reports that navigating up actually happened.
     */
    private void navigateUp() {
        boolean result = this.materialActivity.navigateUp();
        if (result) {
            speechCocktail.shutdownTts();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Share actions start a progress dialog just before leaving for another app; stopping it
        // here clears it when the user comes back.
        stopProgress();
        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this.activity.getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProgress();
        // speechCocktail is null when onCreateView returned early, hence the null check here and
        // in onPause.
        if (speechCocktail != null) {
            speechCocktail.shutdownTts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopProgress();
        if (speechCocktail != null) {
            speechCocktail.shutdownTts();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Toggles the favorite flag (1 becomes 0, any other value becomes 1), writes it to the
     * database for this type, mirrors it on the object and vibrates if enabled; online likes also
     * land here after a successful request.
     */
    public void setFavorite() {

        AABDatabaseManager db = new AABDatabaseManager(activity);

        // Change it
        currentFavorite = (cocktail.getFavorite() == 1 ? 0 : 1);
        db.updateFavorite(cocktail.getId(), currentFavorite, type);
        cocktail.setFavorite(currentFavorite);

        // Do vibration
        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }

        // Example: oldFavorite 0 toggled to 1 stores true; toggled back to 0 it stores false,
        // because only the net change against creation time counts.
        prefs.edit().putBoolean("PREF_FORCE_REFRESH", (currentFavorite != oldFavorite)).apply();

    }

    /*
     * This method will handle the process of like/unlike
     */
    public void setLike() {

        // Check like
        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }
        putLikeCocktail(cocktail, (currentFavorite == 0));
    }

    /*
     * This method will send the approval of a cocktail
     */
    private void approveCocktail(CocktailObject cocktail) {

        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }

        // Build cocktail from object
        RemoteCocktail cocktailBean = CocktailConverter.buildRemoteCocktail(cocktail);

        // Send
        new HttpApproveCocktailRequestTask(materialActivity, result -> {

            if (result != null) {
                // ok
                materialActivity.showSnackBar(R.string.cocktail_approved, Snackbar.LENGTH_LONG);
                mFab.setImageDrawable(mDrawables[currentFavorite]);
            } else {
                // error
                materialActivity.showSnackBar(R.string.cocktail_sent_error, R.style.SnackBarAlert);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cocktailBean);
    }

    /*
     * This method will make an online request
     */
    private void putLikeCocktail(CocktailObject cocktail, final boolean doLike) {

        // Build cocktail from object
        RemoteCocktail cocktailBean = CocktailConverter.buildRemoteCocktail(cocktail);

        // Send
        new HttpLikeRequestTask(materialActivity, doLike, result -> {

            if (result != null) {
                // ok
                int message = (doLike ? R.string.cocktail_sent_like : R.string.cocktail_sent_like_remove);
                materialActivity.showSnackBar(message, Snackbar.LENGTH_LONG);
                setFavorite();
                mFab.setImageDrawable(mDrawables[currentFavorite]);

            } else {
                // error
                materialActivity.showSnackBar(R.string.cocktail_sent_like_error, R.style.SnackBarAlert);
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cocktailBean);

    }

    /**
     * Only vibrates and asks for confirmation; nothing is deleted until the dialog's positive
     * button calls realDelete.
     */
    public void deleteCocktail() {

        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }
        showDialogDelete();
    }

    public void editCocktail() {

        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }

        // The host opens AddCocktailFragment with this cocktail and its type.
        Fragment detailFragment = new AddCocktailFragment();
        ((MaterialActivity) activity).openCocktailFragment(detailFragment, AddCocktailFragment.class.getName(), cocktail, type);
    }

    /**
     * Every branch, including approval and the email report, needs a network connection; a field
     * value not listed in the switch does nothing.
     */
    public void shareCocktail(String field) {

        if (vibrator != null && vibrationStatus) {
            vibrator.vibrate(oneShot);
        }

        if (MyUtility.isConnectedOrConnecting(this.activity)) {
            switch (field) {
                case "com.facebook.katana":
                    shareFB(cocktail);
                    break;
                case "com.twitter.android":
                    shareTwitter(cocktail);
                    break;
                case "approve.cocktail":
                    // Approve cocktail
                    approveCocktail(cocktail);
                    break;
                case "email_report":
                    // Send an email
                    String message = String.format(this.activity.getString(R.string.reportError), this.activity.getString(R.string.app_name));
                    String subject = this.activity.getString(R.string.app_name) + " Feedback: " + cocktail.getName();
                    materialActivity.reportCocktail(cocktail.getName(), cocktail.getIngredients(), cocktail.getProcess(), message, subject);
                    break;
            }
        } else {
            materialActivity.showSnackBar(R.string.noInternet, R.style.SnackBarAlert);
        }
    }

    /**
     * Opens a tweet intent URL, pinned to a Twitter package when one resolves it; the progress
     * dialog starts only after startActivity succeeds, while the catch path logs, stops progress
     * and returns.
     */
    public void shareTwitter(final CocktailObject cocktail) {

        myUtility = new MyUtility();
        boolean appInstalled = myUtility.isAppInstalled(this.activity, "com.twitter.android");
        Log.d(TAG, (appInstalled ? "Twitter found" : "Twitter NOT found"));
        if (appInstalled) {
            if (speechCocktail != null) {
                speechCocktail.shutdownTts();
            }
            try {
                // The app name is reduced to a hashtag-like token, e.g. "My App" becomes "myapp".
                String appName = (activity.getString(R.string.app_name).replace(" ", "").trim()).toLowerCase(Locale.getDefault());
                String tweet = String.format(activity.getString(R.string.i_m_drinking), cocktail.getName().toUpperCase(Locale.ITALIAN), appName);
                String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", MyUtility.urlEncode(tweet), MyUtility.urlEncode("https://play.google.com/store/apps/details?id=it.torlefen"));
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
                // When several activities match, the last one whose package starts with
                // "com.twitter" is kept.
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        intent.setPackage(info.activityInfo.packageName);
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                stopProgress();
                return;
            }

            // The dialog is cleared by onPause or onResume when the user leaves for Twitter and
            // returns.
            materialActivity.startProgress("", getResources().getString(R.string.wait) + "...");
        } else {
            materialActivity.showSnackBar(R.string.noTwitter, R.style.SnackBarAlert);
            stopProgress();
        } // end if/else app installed
    }

    /**
     * Builds and shows the Open Graph share on a new thread after stopping speech; without the app
     * installed it shows a snackbar and clears any progress.
     */
    public void shareFB(final CocktailObject cocktail) {

        myUtility = new MyUtility();
        boolean appInstalled = myUtility.isAppInstalled(this.activity, "com.facebook.katana");
        Log.d(TAG, (appInstalled ? "FB found" : "FB NOT found"));
        if (appInstalled) {

            if (speechCocktail != null) {
                speechCocktail.shutdownTts();
            }

            // The Open Graph share is built on a separate thread. Any exception is logged and the
            // progress dialog is stopped on the main thread.
            new Thread() {
                public void run() {
                    try {
                        // publish to FB
                        publishGraph(cocktail.getName().toUpperCase(Locale.ITALIAN), cocktail.getIngredients());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        // Only the failure path stops the progress here, and it posts the call to
                        // the main thread; a successful share relies on the lifecycle callbacks to
                        // clear it.
                        activity.runOnUiThread(DisplayCocktailFragmentParallax.this::stopProgress);
                    }
                }
            }.start();
            materialActivity.startProgress("", getResources().getString(R.string.wait) + "...");
        } else {
            materialActivity.showSnackBar(R.string.noFacebook, R.style.SnackBarAlert);
            stopProgress();
        }
    }

    /**
     * Publishes Open Graph story.
     */
    private void publishGraph(String cocktailName, String ingredients) {

        if (ingredients != null && !ingredients.isEmpty()) {
            ingredients = ingredients.replace("\n", "- ");
        }

        ShareOpenGraphObject cocktail = new ShareOpenGraphObject.Builder()
                .putString("og:type", "torlefen:cocktail")
                .putString("og:title", cocktailName)
                .putString("og:image", "https://www.drinks-site.example/img/app/cocktail_twist.png")
                .putString("og:url", "https://play.google.com/store/apps/details?id=it.torlefen")
                .putString("og:description", ingredients)
                .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("torlefen:drink")
                .putObject("cocktail", cocktail)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("cocktail")
                .setAction(action)
                .build();

        materialActivity.getShareDialogFB().show(content);
    }

    /**
     * Delegates to the host; it relies on materialActivity being assigned, which onCreateView does
     * before its first call.
     */
    private void stopProgress() {
        materialActivity.stopProgress();
    }

    /**
     * The negative button only dismisses the dialog; the positive button calls realDelete.
     */
    private void showDialogDelete() {

        AlertDialog.Builder AD = new AlertDialog.Builder(activity);
        AD.setNegativeButton(android.R.string.no, (dialog, which) -> {
            // Do nothing
        });

        AD.setPositiveButton(android.R.string.yes, (dialog, which) -> realDelete());

        AD.setMessage(R.string.deleteConfirm).setTitle(R.string.delete);
        AlertDialog ad = AD.create();

        // Show
        ad.show();
    }

    /**
     * Cocktails whose online flag is not 0 are deleted remotely first, and the local row is
     * removed only when the result is non-null and not -1; cocktails with flag 0 are deleted
     * locally at once.
     */
    private void realDelete() {

        if (this.cocktail.getOnline() != 0) {
            // Online Cocktail
            RemoteCocktail cocktailBean = CocktailConverter.buildRemoteCocktail(cocktail);

            // Delete online cocktail
            materialActivity.startProgress("", getResources().getString(R.string.wait) + "...");
            new HttpDeleteCocktail(materialActivity, result -> {
                // Stop progress
                materialActivity.stopProgress();

                // Result
                if (result != null && result != -1) {
                    // Method to delete it from Database
                    deleteMyCocktail();
                } else {
                    // Cannot delete cocktail
                    materialActivity.showSnackBar(R.string.cocktail_deleted_none, R.style.SnackBarAlert);
                }

            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cocktailBean);
        } else {
            // Method to delete it from Database
            deleteMyCocktail();
        }
    }

    /**
     * Deletes the local row for this type, closes the database, leaves the screen with a back
     * press and then confirms with a snackbar.
     */
    private void deleteMyCocktail() {
        AABDatabaseManager db = new AABDatabaseManager(activity);
        db.deleteCocktail(this.cocktail, type);
        db.closeDB();
        materialActivity.onBackPressed();
        materialActivity.showSnackBar(R.string.cocktail_deleted, Snackbar.LENGTH_LONG);
    }

    /**
     * For type 1 the edit, delete and send items are shown and an online value of 2 hides the FAB;
     * for type 2 they appear only when the cocktail's email equals the device's email hash; other
     * types keep the visibility set in the menu resource.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cocktail_detail, menu);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem sendItem = menu.findItem(R.id.action_send);
        switch (type) {
            case 1:
                editItem.setVisible(true);
                deleteItem.setVisible(true);
                sendItem.setVisible(true);
                if (cocktail.getOnline() == 2) {
                    // An unapproved cocktail reuses the author label to show the pending-approval
                    // text.
                    if (cocktail.getApproved() == 0) {
                        TextView approval = viewRoot.findViewById(R.id.by_name);
                        approval.setText(R.string.pending_approval);
                        approval.setVisibility(View.VISIBLE);
                    }
                    mFab.hide();
                }
                setLastUpdateView();

                // A missing author name is filled from the "username" preference, or the empty
                // string if that preference is unset.
                if (cocktail.getUsername() == null || cocktail.getUsername().isEmpty()) {
                    String username = prefs.getString("username", "");
                    cocktail.setUsername(username);
                }
                break;
            case 2:
                final String deviceEmailSHA = UserEmailFetcher.getSharedEmailSHA(this.materialActivity);
                if (cocktail.getEmail() != null && cocktail.getEmail().equals(deviceEmailSHA)) {
                    // Marking the cocktail online as 2 makes realDelete take the remote delete
                    // path for the owner's cocktail.
                    cocktail.setOnline(2);
                    editItem.setVisible(true);
                    deleteItem.setVisible(true);
                    sendItem.setVisible(true);
                }
                setLastUpdateView();
                // Set Owner's cocktail
                String username = cocktail.getUsername();
                if (username != null && !username.isEmpty()) {
                    // The author name is uppercased and shown after the localized "by" prefix.
                    username = username.toUpperCase();
                    TextView txtName = viewRoot.findViewById(R.id.by_name);
                    txtName.setText(String.format("%s %s", getString(R.string.by_name), username));
                    txtName.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * Shows the insert date only when the cocktail, the root view and the label all exist and the
     * date is neither null nor 0; the pattern comes from resources and is applied in the Italian
     * locale.
     */
    private void setLastUpdateView() {

        if (this.cocktail != null && viewRoot != null) {
            Long date = cocktail.getInsertdate();
            if (date != null && !date.equals(0L)) {
                SimpleDateFormat sdf = new SimpleDateFormat(this.activity.getResources().getString(R.string.date_format_pattern), Locale.ITALY);

                TextView txtLastUpdate = viewRoot.findViewById(R.id.last_update);
                if (txtLastUpdate != null) {
                    txtLastUpdate.setText(sdf.format(date));
                    txtLastUpdate.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the search action view is collapsed if this menu has
        // one.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home goes through navigateUp so speech is stopped; send vibrates and hands the cocktail
        // and type to SaveCocktailUtil's dialog.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.action_delete:
                deleteCocktail();
                return true;
            case R.id.action_edit:
                editCocktail();
                return true;
            case R.id.action_send:
                if (vibrator != null && vibrationStatus) {
                    vibrator.vibrate(oneShot);
                }
                SaveCocktailUtil saveCocktailUtil = new SaveCocktailUtil(materialActivity);
                saveCocktailUtil.checkSentCocktailDialog(cocktail, type);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the view fields and share listeners and reads the vibration preference, which defaults
     * to true; the approve icon becomes visible only for non-local cocktails that are not yet
     * approved, and only when the SUPER_USER preference is set.
     */
    public void connectView() {

        vibrationStatus = prefs.getBoolean("PREF_VIBRATION", true);

        ingredients = viewRoot.findViewById(R.id.ingredients);
        process = viewRoot.findViewById(R.id.process);
        processLayout = viewRoot.findViewById(R.id.processLayout);
        photo = viewRoot.findViewById(R.id.photo);
        photo_bg = viewRoot.findViewById(R.id.photo_bg);
        mFab = viewRoot.findViewById(R.id.fab);

        // Share - FB
        ImageView fb_share = viewRoot.findViewById(R.id.action_facebook);
        fb_share.setOnClickListener(view -> shareCocktail("com.facebook.katana"));

        // Approve icon
        ImageView approveCocktail = viewRoot.findViewById(R.id.action_approve);
        if (type != CocktailObject.CType.LOCAL.getValue() && prefs.getBoolean("SUPER_USER", false)) {
            if (cocktail.getApproved() == 0) {
                approveCocktail.setOnClickListener(view -> shareCocktail("approve.cocktail"));
                approveCocktail.setVisibility(View.VISIBLE);
            }
        }

        // Share - Twitter
        ImageView twitter_share = viewRoot.findViewById(R.id.action_twitter);
        twitter_share.setOnClickListener(view -> shareCocktail("com.twitter.android"));

        // Report Cocktail
        View action_report = viewRoot.findViewById(R.id.action_report_layout);
        action_report.setOnClickListener(view -> shareCocktail("email_report"));

        // Speech
        ingredients.setOnClickListener(speechCocktail.getOnClickListener(cocktail));
    }

    /**
     * Reads the actionBarSize attribute as a pixel size, returning -1 when it has no value, and
     * recycles the TypedArray before returning.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = materialActivity.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    private void initScroll() {

        // Both dimensions are in pixels; the image height sets the scroll range over which the
        // overlay fades and the FAB moves.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mActionBarSize = 0;

        mOverlayView = viewRoot.findViewById(R.id.overlay);

        mScrollView = viewRoot.findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        if (getActivity() != null) {

            // Local cocktails get heart icons and toggle favorites in the database directly;
            // online ones get like icons and go through the like request; any other type hides the
            // FAB.
            if (type == CocktailObject.CType.LOCAL.getValue()) {
                mDrawables[0] = ContextCompat.getDrawable(getActivity(), R.drawable.ic_heart_white_empty);
                mDrawables[1] = ContextCompat.getDrawable(getActivity(), R.drawable.ic_heart_white);

                // A favorite value of exactly 1 selects the filled icon; any other value selects
                // the empty one.
                int i = (cocktail != null && cocktail.getFavorite() == 1) ? 1 : 0;

                mFab.setImageDrawable(mDrawables[i]);
                mFab.setOnClickListener(view -> {
                    setFavorite();
                    mFab.setImageDrawable(mDrawables[currentFavorite]);
                });
            } else if (type == CocktailObject.CType.ONLINE.getValue()) {
                mDrawables[0] = ContextCompat.getDrawable(getActivity(), R.drawable.ic_like_empty);
                mDrawables[1] = ContextCompat.getDrawable(getActivity(), R.drawable.ic_like);

                int i = (cocktail != null && cocktail.getFavorite() == 1) ? 1 : 0;
                mFab.setImageDrawable(mDrawables[i]);
                mFab.setOnClickListener(view -> setLike());
            } else {
                mFab.hide();
            }
        }

        mFabMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        // The FAB starts at scale 0, matching mFabIsShown being false, so showFab always animates
        // it in the first time.
        ViewHelper.setScaleX(mFab, 0);
        ViewHelper.setScaleY(mFab, 0);

        // mScrollView's width and height are not known yet,
        // so we can't set any transition value to its children at this moment.
        // Thus we have to wait until mScrollView's layout is completed, then
        // we can start to set transition values to its children.
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, () -> {
            // Calling with scroll position 0 puts the overlay, photo and FAB at their resting
            // positions once sizes are known.
            onScrollChanged(0, false, false);
        });
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }


    /**
     * Example with image height 240, action bar size 0, overlay height 240 and FAB height 56 at
     * scrollY 100: the overlay moves -100, the photo -50 (integer half), alpha is 100/240 ≈ 0.42,
     * and the FAB Y is -100 + 240 - 28 = 112, clamped to [-28, 212].
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Translate overlay and image
        int flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // The photo moves at half the scroll speed, which gives the parallax effect, and is
        // clamped to the same minimum as the overlay.
        ViewHelper.setTranslationY(photo, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

        // Translate FAB
        int maxTitleTranslationY = mFlexibleSpaceImageHeight - mFab.getHeight() / 2;
        float titleTranslationY = ScrollUtils.getFloat(
                -scrollY + mFlexibleSpaceImageHeight - mFab.getHeight() / 2,
                mActionBarSize - mFab.getHeight() / 2,
                maxTitleTranslationY);

        // Set properties
        ViewHelper.setTranslationX(mFab, mOverlayView.getWidth() - mFabMargin - mFab.getWidth());
        ViewHelper.setTranslationY(mFab, titleTranslationY);

        // Show/Hide FAB button and app Title
        if (titleTranslationY < mFlexibleSpaceShowFabOffset) {
            // Set title
            if (actionBar != null) {
                actionBar.setTitle(cocktail.getName());
            }
            hideFab();
        } else {
            // Reset title
            if (actionBar != null) {
                actionBar.setTitle(null);
            }
            showFab();
        }

    }

    /**
     * The guard keeps the animation from restarting on every scroll event; any running animation
     * is cancelled before scaling to 1.
     */
    private void showFab() {
        if (!mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(1).scaleY(1).setDuration(Constants.FAB_ANIMATION_TIME).start();
            mFabIsShown = true;
        }
    }

    /**
     * Mirrors showFab: runs only when the FAB is shown, cancels any running animation and scales
     * to 0 over the same duration.
     */
    private void hideFab() {
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(0).scaleY(0).setDuration(Constants.FAB_ANIMATION_TIME).start();
            mFabIsShown = false;
        }
    }
}
