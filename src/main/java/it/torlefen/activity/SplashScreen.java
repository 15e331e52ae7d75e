/*
 * Shows a full-screen splash screen. Depending on the calendar date, it may swap the logo and play
 * a sound. It then runs PrefetchData on the thread pool executor, which applies the saved language
 * and opens the database off the UI thread. When that work ends, onPostExecute waits until roughly
 * 1500 ms have passed since init, then starts MaterialActivity and finishes the splash.
 * PrefetchData reaches the activity only through a static weak reference set by init, so init has
 * to run before the task is executed.
 */
package it.torlefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import it.torlefen.R;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.manager.LanguageManager;
import it.torlefen.manager.MediaPlayerManager;
import it.torlefen.util.DeviceUtil;
import it.torlefen.util.MyUtility;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SplashScreen extends Activity {

    private static final String TAG = "SplashScreen";

    MediaPlayerManager mediaPlayerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        Log.d(TAG, "START SPLASH");
        changeLogoByCalendar();
        PrefetchData prefetchData = new PrefetchData();
        // init stores the preferences, the activity reference and the start time that
        // doInBackground and onPostExecute read, so it must come before executeOnExecutor.
        prefetchData.init(this);
        prefetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cambia il logo in base alla festività / periodo
     */
    private void changeLogoByCalendar() {
        // -1 means no seasonal logo applies, and the image from the layout is kept.
        int imgResource = -1;
        Calendar mCalendar = Calendar.getInstance();
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // This window wraps the year end: 15 December through 6 January. For example, 3 January
        // gives JANUARY with day 3 <= 6, so the Christmas logo is chosen.
        if ((month == Calendar.DECEMBER && day >= 15) || (month == Calendar.JANUARY && day <= 6)) {
            imgResource = R.drawable.ic_logo_512_christmas;
        }
        // This runs from 27 October to 2 November and does not overlap the Christmas window, so at
        // most one logo is chosen. The sound plays unless PREF_SOUND was saved as false, since it
        // defaults to true.
        if ((month == Calendar.OCTOBER && day >= 27) || (month == Calendar.NOVEMBER && day <= 2)) {
            imgResource = R.drawable.ic_logo_512_halloween;
            // The player is kept in a field so onPause can release it. Outside this period the
            // field stays null and onPause skips the release.
            mediaPlayerManager = new MediaPlayerManager(this);
            SharedPreferences prefs = getSharedPreferences("SharedPreferences.MY_PREFERENCES", MODE_PRIVATE);
            boolean makeVoice = prefs.getBoolean("PREF_SOUND", true);
            if (makeVoice) {
                mediaPlayerManager.play(R.raw.metal_rusty);
            }
        }

        if (imgResource != -1) {
            ImageView logo = findViewById(R.id.imgLogo);
            logo.setImageResource(imgResource);
        }
    }

    @Override
    protected void onPause() {
        if (mediaPlayerManager != null) {
            mediaPlayerManager.releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    private void strictMode() {
        MyUtility.checkSignature(this);

        //attiva strict mode for the emulator
        if (DeviceUtil.isEmulator()) {
            StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder(policy)
                            .detectDiskReads()
                            .detectDiskWrites()
                            .detectNetwork()
                            .permitDiskWrites()
                            .build());
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static class PrefetchData extends AsyncTask<Void, Void, Void> {

        /**
         * The reference is static, so the last init call decides which activity startActivity
         * uses. It is weak, so a pending task does not keep the activity reachable.
         */
        private static WeakReference<Activity> mActivity;
        private long startTime;
        private SharedPreferences prefs;

        public void init(Activity activity) {
            prefs = activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", MODE_PRIVATE);
            mActivity = new WeakReference<>(activity);
            startTime = System.currentTimeMillis();
        }


        /**
         * This method is static so it can be passed as PrefetchData::startActivity to the Handler.
         * Calling finish after starting MaterialActivity removes the splash from the back stack.
         */
        private static void startActivity() {
            Log.d(TAG, "postDelayed :: startActivity MaterialActivity");
            final Activity activity = mActivity.get();
            final Intent intent = new Intent(activity, MaterialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final Activity activity = mActivity.get();
                // Any exception in the language update or database opening is only logged, so
                // onPostExecute still moves on to MaterialActivity.
                LanguageManager.updateLanguage(activity, prefs, null);

                AABDatabaseManager aabDatabaseManager = new AABDatabaseManager(activity.getApplicationContext());
                //forza la creazione del database (load)
                aabDatabaseManager.closeDB();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            Log.d(TAG, "onPostExecute: tot time: " + totalTime + "ms");
            // Suppose the work took 400 ms: sleepTime is 1100, which is over 500, so the start is
            // posted with a 1100 ms delay. At 1200 ms, sleepTime is 300, and at 2000 ms it is 0;
            // both start at once, so the splash can end up to 500 ms before minTime.
            final int minTime = 1500;
            int sleepTime = 0;
            if (totalTime < minTime) {
                sleepTime = (int) (minTime - totalTime);
            }
            Log.d(TAG, "onPostExecute :: sleepTime: " + sleepTime + "ms");
            if (sleepTime > 500) {
                Log.d(TAG, "onPostExecute :: postDelayed");
                // A Handler built without a Looper binds to the current thread's looper.
                // onPostExecute runs on the main thread, so the delayed start runs there too.
                new Handler().postDelayed(PrefetchData::startActivity, sleepTime);
            } else {
                startActivity();
            }
        }
    }
}
