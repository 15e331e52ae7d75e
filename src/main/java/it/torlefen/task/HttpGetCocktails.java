/*
 * Runs one of three RestManager cocktail queries on a background thread, chosen by the type code
 * given to the constructor, then tells the ICallback that loading finished. The callback takes no
 * arguments, so the returned list is not passed to it. The weak activity reference supplies the
 * RestManager context and lets onPostExecute skip the callback once the activity is destroyed.
 */
package it.torlefen.task;

import android.app.Activity;
import android.os.AsyncTask;

import it.torlefen.model.RemoteCocktail;
import it.torlefen.rest.RestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HttpGetCocktails extends AsyncTask<Void, Void, ArrayList<RemoteCocktail>> {

    private WeakReference<Activity> activityReference;
    private final ICallback callback;
    /**
     * Read only for type 2 and only in doInBackground, so setForceRefresh must be called before
     * execute; false by default.
     */
    private boolean forceRefresh;
    private final int type;

    public HttpGetCocktails(Activity context, int type, final ICallback callback) {
        this.activityReference = new WeakReference<>(context);
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected ArrayList<RemoteCocktail> doInBackground(Void... voids) {
        ArrayList<RemoteCocktail> list = new ArrayList<>();

        final Activity activity = activityReference.get();
        RestManager restManager = new RestManager(activity);

        // Type 1, 2 or 3 picks the query; any other value returns the empty list created above.
        switch (type) {
            case 1:
                list = restManager.selectMyCocktailAndInsert();
                break;
            case 2:
                list = restManager.selectCocktailAndInsert(forceRefresh);
                break;
            case 3:
                list = restManager.selectCocktailToApprove();
                break;
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<RemoteCocktail> result) {
        Activity activity = activityReference.get();
        // A finished load for a destroyed activity is dropped without calling back.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        callback.loadComplete();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public interface ICallback {
        void loadComplete();
    }
}
