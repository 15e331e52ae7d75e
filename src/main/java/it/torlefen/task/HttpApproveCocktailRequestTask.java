/*
 * Approves a remote cocktail through RestManager as an AbstractHttpRequestTask; only the first
 * cocktail passed to execute is used, and the outcome is reported only through the base class and
 * the callback.
 */
package it.torlefen.task;

import android.app.Activity;

import it.torlefen.model.RemoteCocktail;
import it.torlefen.rest.RestManager;

public class HttpApproveCocktailRequestTask extends AbstractHttpRequestTask {

    public HttpApproveCocktailRequestTask(Activity activity, ICallback callback) {
        super(activity, callback);
    }

    @Override
    Long doInBackgroundFunction(RestManager restManager, RemoteCocktail... cocktails) {
        return restManager.approveCocktail(cocktails[0]);
    }

    @Override
    void onPostExecuteFunction(Long status) {

    }
}
