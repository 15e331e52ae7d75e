/*
 * Reads a cocktail's ingredients and preparation aloud with the platform text-to-speech engine,
 * behind a confirmation dialog that opens only on every fifth click. The click listener starts the
 * engine lazily with intTTS. The dialog's positive button waits on a background thread until
 * onInit reports success or the engine is released, then calls speakOut on the UI thread. The
 * volatile tts and onInitStarted fields are shared by onInit, that waiting thread and speakOut,
 * and shutdownTts clears both so the next confirmed click starts a fresh engine.
 */
package it.torlefen.speech;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.CocktailObject;

import java.util.Locale;

public class SpeechCocktail implements TextToSpeech.OnInitListener {

    /**
     * Shown only when the user confirms before the engine is ready; the waiting task dismisses it
     * once the wait ends.
     */
    ProgressDialog progressDialog;
    private volatile TextToSpeech tts;
    private FragmentActivity activity;
    /**
     * One counter for every listener this instance hands out, so clicks on different views add up
     * toward the same threshold.
     */
    private int clickNumber = 0;
    /**
     * Becomes true only after the engine reports a successful init, and false again when the
     * engine is shut down. The background wait below polls this flag.
     */
    volatile boolean onInitStarted = false;
    /**
     * Set to false when setLanguage reports missing data or an unsupported locale; nothing here
     * sets it back to true, so from then on speakOut only shows the language message.
     */
    private boolean languageSupported = true;

    public SpeechCocktail(MaterialActivity activity) {
        this.activity = activity;
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        // Set progress dialog title
        Resources activityResources = activity.getResources();
        progressDialog.setTitle(activityResources.getText(R.string.wait));
        // Set progress dialog message
        progressDialog.setMessage(activityResources.getText(R.string.waitLoading));
        progressDialog.setIcon(R.drawable.ico_cat_drunk);
    }

    /**
     * On a failed init status, onInitStarted stays false and the engine is released, so the wait
     * ends and a later intTTS builds a new one.
     */
    @Override
    public void onInit(int status) {
        Log.d("text to speech", "init");
        // A callback can arrive after shutdownTts has already released the engine; it is then
        // ignored.
        if (tts != null) {
            if (status == TextToSpeech.SUCCESS) {
                onInitStarted = true;
                int result = tts.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                    languageSupported = false;
                }
            } else {
                Log.e("TTS", "Initialization Failed!");
                shutdownTts();
            }
        }
    }

    public View.OnClickListener getOnClickListener(final CocktailObject object) {
        // Clicks one to four only count; on the fifth the dialog opens and the counter returns to
        // 0, so the next dialog needs five more clicks.
        return v -> {
            clickNumber++;

            if (clickNumber >= 5) {
                // Starting the engine as the dialog opens lets initialisation run while the user
                // reads the message.
                intTTS();
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.mmm)
                        .setMessage(R.string.too_drunk)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (!onInitStarted) {
                                progressDialog.show();
                            }
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Wait until the TTS engine has finished initialising, or
                                    // has failed and been released
                                    while (!onInitStarted && tts != null) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("doInBackground", "Started");
                                    progressDialog.dismiss();
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // If the wait ended because init failed and tts became null,
                                    // speakOut finds no engine, calls intTTS again and shows the
                                    // error snackbar.
                                    speakOut(object);
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {

                        })
                        .setIcon(R.drawable.ico_cat_drunk)
                        .show();
                alertDialog.setCanceledOnTouchOutside(false);
                clickNumber = 0;
            }
        };
    }

    final void speakOut(CocktailObject object) {
        if (languageSupported) {
            if (tts != null && onInitStarted) {
                // A click while the engine is still speaking is ignored rather than restarting the
                // speech.
                if (!tts.isSpeaking()) {
                    final String ingredients = object.getIngredients();
                    final String process = object.getProcess();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // QUEUE_FLUSH drops anything still queued, and the process text below uses
                        // QUEUE_ADD so it plays after the ingredients. The four-argument speak is
                        // used from Lollipop on, the three-argument form before it.
                        tts.speak(ingredients, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        tts.speak(ingredients, TextToSpeech.QUEUE_FLUSH, null);
                    }

                    // An empty process text is skipped; getProcess must not return null here.
                    if (process.length() != 0) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            tts.speak(process, TextToSpeech.QUEUE_ADD, null, null);
                        } else {
                            tts.speak(process, TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                }
            } else {
                // No ready engine: start one so a later click can speak, and tell the user this
                // attempt failed.
                intTTS();
                showMessage(R.string.errorTTS);
            }
        } else {
            showMessage(R.string.language_not_supported);
        }
    }

    private void showMessage(int message) {
        ((MaterialActivity) activity).showSnackBar(message, R.style.SnackBarAlert);
    }

    /**
     * Sets tts to null so a later intTTS builds a new engine, which must report its own init.
     */
    public void shutdownTts() {
        onInitStarted = false;
        if (tts != null) {
            // Speech still playing is stopped before the engine is shut down.
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
            tts = null;
        }
    }

    private void intTTS() {
        // A new engine is built only when none exists, so repeated calls while init is pending
        // don't create a second one; construction returns at once and the result arrives later in
        // onInit.
        if (tts == null) {
            tts = new TextToSpeech(activity, this);
            Log.d("intTTS", "init TTS");
        }
    }
}
