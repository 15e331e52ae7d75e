package it.torlefen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.activity.SplashScreen;
import it.torlefen.database.CustomSQLiteOpenHelper;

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

    /**
     * A device starts each test's app in a new process; the host keeps the database helper's
     * process-wide instance from one test to the next, so it is dropped here.
     */
    public static void freshDatabase() {
        try {
            Field instance = CustomSQLiteOpenHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static MaterialActivity start() {
        freshDatabase();
        // The host's part: a device grants the manifest's permissions at install and starts its
        // providers with the app; Robolectric does neither. This device has no Google Play
        // services, so the Facebook SDK's advertising-id lookup finds no service to bind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "it.torlefen.FacebookInitProvider");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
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
