/*
 * Sends a like for one cocktail through RestManager.putLike, passing the add flag through, and
 * then reports the outcome. The base class has already logged or toasted its generic sent message,
 * so an activity that is not a MaterialActivity sees that toast and then this like-specific one.
 */
package it.torlefen.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.rest.RestManager;

import java.lang.ref.WeakReference;

public class HttpLikeRequestTask extends AbstractHttpRequestTask {

    private boolean add;
    /**
     * Kept separately because the base class's reference is private; both point to the same
     * activity.
     */
    private WeakReference<Activity> activityReference;

    public HttpLikeRequestTask(Activity activity, boolean add, ICallback callback) {
        super(activity, callback);
        this.activityReference = new WeakReference<>(activity);
        this.add = add;
    }

    @Override
    Long doInBackgroundFunction(RestManager restManager, RemoteCocktail... cocktails) {
        return restManager.putLike(cocktails[0], add);
    }

    @Override
    void onPostExecuteFunction(Long status) {
        int resId = status != null ? R.string.cocktail_sent_like : R.string.cocktail_sent_like_error;

        Activity activity = activityReference.get();
        if (activity instanceof MaterialActivity) {
            // Logs the numeric resource id, not the message text.
            Log.i("HttpSendRequestTask", "HttpSendRequestTask:: status: " + resId);
        } else {
            // Runs on the UI thread, and the base class has already checked that the activity is
            // still alive.
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }
}
