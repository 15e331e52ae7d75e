/*
 * Plays one audio resource at a time through a lazily created MediaPlayer and rebuilds the player
 * whenever the requested resource id changes. The activity is held weakly, and only its
 * application context is used to create the player. releasePlayer stops and frees the player, and
 * the next play call creates a new one.
 */
package it.torlefen.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import java.lang.ref.WeakReference;

public class MediaPlayerManager {

    public static final String TAG = "MediaPlayerManager";
    private MediaPlayer mediaplayer;
    private int resId;

    private WeakReference<Activity> wActivity;


    public MediaPlayerManager(Activity mActivity) {
        wActivity = new WeakReference<>(mActivity);
    }

    private void init(boolean force) {
        // A null player or a forced reinit creates a new player for the current resId; the old
        // one is stopped and released first.
        if (mediaplayer == null || force) {
            releasePlayer();
            // MediaPlayer.create returns null when creation fails; play logs that case.
            mediaplayer = MediaPlayer.create(wActivity.get().getApplicationContext(), resId);
        }
    }

    public void play(int resId) {
        boolean forceReinit = false;
        // resId starts at 0, so the first call with a real id forces a fresh player.
        if (this.resId != resId) {
            forceReinit = true;
            this.resId = resId;
        }
        init(forceReinit);
        if (mediaplayer != null) {
            // Calling play again with the same id while the sound is playing does not restart it;
            // once playback has finished, start replays the same player.
            if (!mediaplayer.isPlaying()) {
                mediaplayer.start();
            }
        } else {
            Log.w(TAG, "MediaPlayer is NULL");
        }
    }

    public void releasePlayer() {
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }
            mediaplayer.release();
            mediaplayer = null;
        }
    }


}
