package it.torlefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.activity.SplashScreen;

/** Starts the app the way the launcher does: SplashScreen, which hands over to MaterialActivity. */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper (and the background tasks it waits for) for about the given time. */
    public static void idle(long millis) {
        for (long waited = 0; waited <= millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static MaterialActivity start() {
        // The host's part: a device starts the manifest's providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "it.torlefen.FacebookInitProvider");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashScreen started no activity");
        }
        ActivityController<MaterialActivity> controller = Robolectric.buildActivity(MaterialActivity.class, next).setup();
        idle(1000);
        return controller.get();
    }
}
