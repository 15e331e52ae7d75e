/*
 * Shows styled messages in the activity's SnackBar with id main_sn, reusing that one view. Each
 * show first dismisses a visible message, then applies a style and a 3-second duration.
 */
package it.torlefen.manager;

import android.app.Activity;

import com.rey.material.widget.SnackBar;

import it.torlefen.R;

public class SnackBarManager {

    private final Activity activity;
    private final SnackBar mSnackBar;

    public SnackBarManager(Activity activity) {
        super();
        this.activity = activity;
        mSnackBar = activity.findViewById(R.id.main_sn);
    }

    public void showSnackBar(int text, int mStyle) {
        showSnackBar(text, 0, mStyle);
    }

    public void showSnackBar(int text, int actionText, int mStyle) {
        closeSnackBar();
        // A style or action text of 0 means none was given: the style falls back to SnackBarInfo
        // and the action label becomes empty.
        mSnackBar.applyStyle(mStyle == 0 ? R.style.SnackBarInfo : mStyle);
        mSnackBar.duration(3000);
        mSnackBar.text(text).actionText(actionText == 0 ? "" : activity.getString(actionText)).show();
    }

    public void closeSnackBar() {
        if (mSnackBar != null && mSnackBar.isActivated()) {
            mSnackBar.dismiss();
        }
    }

    public SnackBar getSnackBar() {
        return mSnackBar;
    }
}
