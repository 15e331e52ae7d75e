/*
 * Sends one cocktail through RestManager.sentCocktail and turns the returned status into a
 * message. A null status selects cocktail_sent_error, -1 selects cocktail_already_sent, and any
 * other value selects cocktail_sent. A MaterialActivity only gets a log line; any other activity
 * gets a toast, after the base class's own generic toast.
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

public class HttpSendRequestTask extends AbstractHttpRequestTask {

    private WeakReference<Activity> activityReference;

    public HttpSendRequestTask(Activity activity, ICallback callback) {
        super(activity, callback);
        this.activityReference = new WeakReference<>(activity);
    }

    @Override
    Long doInBackgroundFunction(RestManager restManager, RemoteCocktail... cocktails) {
        return restManager.sentCocktail(cocktails[0]);
    }

    @Override
    void onPostExecuteFunction(Long status) {
        int resId;
        if (status != null) {
            // Example: -1 gives cocktail_already_sent, 42 gives cocktail_sent; the base class
            // still toasts its generic sent text for -1.
            resId = status.equals(-1L) ? R.string.cocktail_already_sent : R.string.cocktail_sent;
        } else {
            resId = R.string.cocktail_sent_error;
        }

        Activity activity = activityReference.get();
        if (activity instanceof MaterialActivity) {
            // Logs the numeric resource id, not the message text.
            Log.i("HttpSendRequestTask", "HttpSendRequestTask:: status: " + resId);
        } else {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }
}
