/*
 * Holds a weak reference to an activity and an AlcoholTest field, with no behaviour beyond
 * construction.
 */
package it.torlefen.manager;

import android.app.Activity;

import it.torlefen.model.AlcoholTest;

import java.lang.ref.WeakReference;

public class AlcoholTestManager {

    private final WeakReference<Activity> wActivity;
    AlcoholTest alcoholBo;

    public AlcoholTestManager(Activity activity) {
        super();
        wActivity = new WeakReference<Activity>(activity);
    }
}
