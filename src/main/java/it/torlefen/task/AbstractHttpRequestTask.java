/*
 * Template for an HTTP request about one cocktail, run off the UI thread. onPreExecute shows a
 * modal wait dialog; doInBackground builds a RestManager for the activity, delegates to the
 * subclass's doInBackgroundFunction and reports the outcome; onPostExecute dismisses the dialog,
 * runs onPostExecuteFunction and then the ICallback. A null status, or any exception, counts as
 * failure. The activity is held weakly so the task does not keep it alive.
 */
package it.torlefen.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.rest.RestManager;

import java.lang.ref.WeakReference;

public abstract class AbstractHttpRequestTask extends AsyncTask<RemoteCocktail, Void, Long> {
    private static final String TAG = "AbstractHttpRequestTask";
    private WeakReference<Activity> activityReference;
    private ProgressDialog progress;
    private ICallback callback;

    AbstractHttpRequestTask(Activity context, ICallback callback) {
        this.activityReference = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        Activity activity = activityReference.get();
        // Runs on the UI thread at execute time and needs the activity to still be reachable.
        progress = ProgressDialog.show(activity, "", activity.getString(R.string.wait) + "...");
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(RemoteCocktail... cocktails) {
        // Stays null if the subclass call throws, so onPostExecute sees a failure.
        Long status = null;
        try {
            Activity activity = activityReference.get();
            RestManager restManager = new RestManager(activity);
            status = this.doInBackgroundFunction(restManager, cocktails);
            // Any non-null status counts as sent, including -1.
            int resId = status != null ? R.string.cocktail_sent : R.string.cocktail_sent_error;
            String responseText = activity.getResources().getString(resId);

            // A MaterialActivity only gets a log line; other activities get a toast, shown on the UI
            // thread.
            if (activity instanceof MaterialActivity) {
                Log.i(TAG, "AbstractHttpRequestTask :: status: " + responseText);
            } else {
                activity.runOnUiThread(() -> Toast.makeText(activity, responseText, Toast.LENGTH_LONG).show());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return status;
    }

    abstract Long doInBackgroundFunction(RestManager restManager, RemoteCocktail... cocktails);

    @Override
    protected void onPostExecute(Long status) {
        Activity activity = activityReference.get();
        // When the activity is gone the task stops here, so neither the subclass hook nor the
        // callback runs.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // The subclass hook runs before the callback.
        onPostExecuteFunction(status);
        // posting to callback
        callback.loadComplete(status);
    }

    abstract void onPostExecuteFunction(Long status);

    public interface ICallback {
        void loadComplete(Long status);
    }
}
