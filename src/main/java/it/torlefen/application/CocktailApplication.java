/*
 * Keeps the process-wide Application instance reachable through a static field and caches one
 * WidgetObj per home-screen widget id of CocktailWidgetProvider. onCreate first publishes the
 * instance and then rebuilds the cache from the ids that AppWidgetManager reports. UpdateWidgetNew
 * and GetViewNew add missing entries lazily, and DeleteWidgetNew drops one. It also holds the
 * current User in memory through setUser and getUser_2.
 */
package it.torlefen.application;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import it.torlefen.homewidget.CocktailWidgetProvider;
import it.torlefen.homewidget.WidgetObj;
import it.torlefen.model.User;

import java.util.Hashtable;

public class CocktailApplication extends Application {

    /**
     * Set in onCreate, so getApplication returns null before that has run.
     */
    private static CocktailApplication self;

    /**
     * Static and keyed by app widget id, so every caller shares this cache and it outlives any
     * single widget update.
     */
    private static Hashtable<Integer, WidgetObj> viewsWidgetObj = new Hashtable<Integer, WidgetObj>();


    public static Context getApplication() {
        return self;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before UpdateAllWidgets, which reaches the context through getApplication().
        self = this;

        String TAG = CocktailApplication.class.getName();
        Log.d(TAG, "Application created");
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            Display mDisplay = mWindowManager.getDefaultDisplay();
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplay.getMetrics(mDisplayMetrics);
        }
        UpdateAllWidgets();
    }

    public void UpdateAllWidgets() {
        //USATO ALL'AVVIO DELL'APPLICAZIONE PER CICLARE TUTTI I WIDGET E VEDERE SE CI SONO DELLE AGGIUNTE


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // Emptying first means every current id gets a fresh WidgetObj below, and the ids of
        // widgets removed since the last run are dropped.
        viewsWidgetObj.clear();
        ComponentName thisWidget = new ComponentName(getApplication(), CocktailWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            UpdateWidgetNew(widgetId); //per ogni widget creo l'oggetto
        }
    }

    /**
     * Does nothing when an entry already exists, so repeated calls keep the same instance for an
     * id.
     */
    public void UpdateWidgetNew(int _widgetId) {
        //se non esiste l'oggetto lo creo

        if (!viewsWidgetObj.containsKey(_widgetId)) {

            viewsWidgetObj.put(_widgetId, new WidgetObj(this, _widgetId));

        }
    }


    public void DeleteWidgetNew(int _widgetId) {
        //rimuovo l'oggetto del widget
        viewsWidgetObj.remove(_widgetId);
    }

    /**
     * Never returns null: a missing entry is created first, so the same id yields the same cached
     * object until it is deleted or the cache is rebuilt.
     */
    public WidgetObj GetViewNew(int _widgetId) {
        //se non esiste l'oggetto lo creo, altrimenti lo ritorno
        if (!viewsWidgetObj.containsKey(_widgetId)) {

            viewsWidgetObj.put(_widgetId, new WidgetObj(this, _widgetId));
        }
        return viewsWidgetObj.get(_widgetId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


    private User user;

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
