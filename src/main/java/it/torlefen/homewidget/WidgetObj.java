package it.torlefen.homewidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.application.CocktailApplication;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;

import java.util.ArrayList;

/**
 * Per-widget state. The cocktail list is read once, at construction. A click cycle runs idle, then
 * loading for about 1 s, then a random name for about 4 s, then idle again.
 */
public class WidgetObj {

    private final int mWidgetId;
    private final Context context;

    /**
     * Delays in milliseconds on the SystemClock uptime clock.
     */
    private static final int REFRESH_RATE = 1000;
    private static final int REFRESH_HIDE_RATE = 3000;

    static String WIDGET_PATH = "it.torlefen.homewidget";
    /**
     * Putting the widget id in the action gives each widget its own PendingIntent. With request
     * code 0 and FLAG_UPDATE_CURRENT, intents with the same action would share one. Id 7 gives
     * "it.torlefen.homewidget.id.7.click".
     */
    private static final String INTENT_ON_CLICK_FORMAT = WIDGET_PATH + ".id.%d.click";
    /**
     * Shared by all widgets, so FLAG_UPDATE_CURRENT replaces the cocktail id with the latest one.
     */
    static String ACTION_SHOW_COCKTAIL = WIDGET_PATH + ".showCocktail";
    public static String RANDOM_COCKTAIL_ID = "cocktailFromWidget";

    private boolean randomShown = false;
    private long lastRedrawMillis = 0;

    private final ArrayList<CocktailObject> results;

    public WidgetObj(Context context, int mWidgetId) {
        // Initiate Display
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) wm.getDefaultDisplay().getMetrics(dm);

        AABDatabaseManager databaseManager = new AABDatabaseManager(context);
        results = databaseManager.getAllCocktails(CocktailObject.CType.LOCAL.getValue());

        this.mWidgetId = mWidgetId;
        this.context = context;
        // Draws the idle state and installs the click handler right away.
        updateClickIntent(false, false);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void updateClickIntent(boolean showLoading, boolean showRandom) {

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        widgetView.setViewVisibility(R.id.loading, View.GONE); // load animation never visible
        if (showLoading) { // Show loading

            widgetView.setViewVisibility(R.id.random, View.GONE);
        } else {
            // Either show a random cocktail or restore the regular click intent
            if (showRandom) {
                CocktailObject currentCocktail = randomCocktail();
                if (currentCocktail != null) {
                    Log.d("", "current cocktail NAME: " + currentCocktail.getName() + " - ID: " + currentCocktail.getId());
                    Intent showIntent = new Intent(context, CocktailWidgetProvider.class);
                    showIntent.setAction(ACTION_SHOW_COCKTAIL);
                    showIntent.putExtra(RANDOM_COCKTAIL_ID, currentCocktail.getId());

                    // Create a PendingIntent to wrap your Intent
                    PendingIntent showPenIntent = PendingIntent.getBroadcast(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Set the PendingIntent to be triggered when the RemoteViews is clicked
                    widgetView.setOnClickPendingIntent(R.id.random, showPenIntent);

                    widgetView.setViewVisibility(R.id.random, View.VISIBLE);
                    widgetView.setTextViewText(R.id.random, currentCocktail.getName());
                }
                // Also without a cocktail, so the cycle ends and taps are accepted again.
                hideRandom();
            } else {
                // Clicks are accepted again from here on.
                randomShown = false;

                Intent baseIntentSurprise = new Intent(context, CocktailWidgetProvider.class);
                baseIntentSurprise.setAction(String.format(INTENT_ON_CLICK_FORMAT, mWidgetId));
                baseIntentSurprise.putExtra("widgetId", mWidgetId);

                // Create a PendingIntent to wrap your Intent
                PendingIntent baseIntentSurprisePen = PendingIntent.getBroadcast(context, 0, baseIntentSurprise, PendingIntent.FLAG_UPDATE_CURRENT);

                // Set the PendingIntent to be triggered when the RemoteViews is clicked
                widgetView.setOnClickPendingIntent(R.id.widget, baseIntentSurprisePen);

                widgetView.setViewVisibility(R.id.random, View.GONE);
            }
        }

        widgetView.setViewVisibility(R.id.progressBarCustom, showLoading ? View.VISIBLE : View.GONE);

        // Update the widget.
        AppWidgetManager.getInstance(context).updateAppWidget(mWidgetId, widgetView);

        // Remember when it was drawn
        lastRedrawMillis = SystemClock.uptimeMillis();

        scheduleRedrawAt(showLoading);
    }

    // Schedule the redraw that shows a random cocktail.
    private void scheduleRedrawAt(boolean show) {
        // Only a loading frame schedules the random frame, 1 s after it was drawn. Drawn at 5000
        // gives 6000.
        if (show) {
            randomShown = true;
            long nextRedrawTime = lastRedrawMillis + REFRESH_RATE;
            if (nextRedrawTime <= SystemClock.uptimeMillis()) {
                // Never respond quicker than 1 second
                nextRedrawTime = SystemClock.uptimeMillis() + REFRESH_RATE;
            }
            // A no-argument Handler posts to the calling thread's looper. That is the main thread
            // here, as it is reached from broadcast receipt.
            new Handler().postAtTime(() -> updateClickIntent(false, true), nextRedrawTime);
        }
    }

    // Redraw at the next appropriate time to clear the random cocktail
    private void hideRandom() {
        // Drawn at 6000 gives a hide at 10000.
        long nextRedrawTime = lastRedrawMillis + REFRESH_RATE + REFRESH_HIDE_RATE;
        if (nextRedrawTime <= SystemClock.uptimeMillis()) {
            // Never respond quicker than 4 seconds
            nextRedrawTime = SystemClock.uptimeMillis() + REFRESH_RATE + REFRESH_HIDE_RATE;
        }
        new Handler().postAtTime(() -> {
            Log.d("", "hideRandom");
            updateClickIntent(false, false);
            randomShown = false;
        }, nextRedrawTime);
    }

    /**
     * Ignored while a cycle is running. A valid id opens the app, then a new loading and random
     * cycle starts.
     */
    void showCocktail(long id) {
        if (!randomShown) {
            randomShown = true;
            if (id != -1) {
                Intent i = new Intent(context, MaterialActivity.class);
                // Required because this context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(RANDOM_COCKTAIL_ID, id);
                Log.d("", "showCocktail from Widget id: " + id);
                context.startActivity(i);
            }
            updateClickIntent(true, false);
        }
    }


    void OnClickWidget() {
        Log.d("", "OnClickWidget Widget - randomShown: " + randomShown);

        // Taps during a running cycle are dropped.
        if (!randomShown) {
            randomShown = true;
            updateClickIntent(true, false);
        }
    }

    /**
     * Returns the application, not the context passed to the constructor.
     */
    public Context getContext() {
        return CocktailApplication.getApplication();
    }


    private CocktailObject randomCocktail() {
        int res = results.size();

        if (res > 0) {
            // Math.random() is in [0,1), so r ranges from 0 to res-1. With 5 results, 0.99 gives
            // 4.
            int r = (int) (Math.random() * res);
            return results.get(r);
        }
        return null;
    }
}
