package it.torlefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.activity.SplashScreen;
import it.torlefen.database.CustomSQLiteOpenHelper;
import it.torlefen.fragment.NavigationDrawerFragment;

/**
 * Starts the app the way the launcher does: SplashScreen, which hands over to MaterialActivity.
 * Also holds the small helpers the tests share: reading the screen, the drawer, the menu,
 * dialogs, the snack bar and waiting for background work.
 */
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

    /** Runs the main looper until the condition holds, for 30 s at most (a request's first use loads the HTTP client, which takes a while). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(50);
        }
        idle(200);
    }

    /** The texts of the TextViews under view with that id; id 0 takes every TextView. */
    public static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i), id));
            }
        }
        return found;
    }

    /** The screen shown in the activity's fragment container. */
    public static Fragment current(MaterialActivity activity) {
        return activity.getFragmentById(R.id.fragment_container);
    }

    /** The screen the activity added under its class name (null if none). */
    public static <T extends Fragment> T fragment(MaterialActivity activity, Class<T> screen) {
        return screen.cast(activity.getSupportFragmentManager().findFragmentByTag(screen.getName()));
    }

    /** Chooses the screen in the navigation drawer and answers it. */
    public static <T extends Fragment> T open(MaterialActivity activity, Class<T> screen) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentById(R.id.navigation_drawer);
        drawer.choseItemByTag(screen.getName());
        idle(1500);
        return fragment(activity, screen);
    }

    public static void back(MaterialActivity activity) {
        activity.onBackPressed();
        idle(1000);
    }

    /** Taps a row of the list on screen. */
    public static void tapRow(MaterialActivity activity, int position) {
        RecyclerView list = current(activity).getView().findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ripple).performClick();
        idle(1500);
    }

    /** Taps the row of the list under root that shows the given name. */
    public static void tapRow(View root, String name) {
        RecyclerView list = root.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row, R.id.textViewName).contains(name)) {
                row.findViewById(R.id.ripple).performClick();
                idle(1500);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks an entry of the toolbar menu the current screen shows; it must be visible. */
    public static void menu(MaterialActivity activity, int id) {
        activity.supportInvalidateOptionsMenu();
        idle(100);
        MenuItem item = activity.getToolbar().getMenu().findItem(id);
        assertTrue("menu entry shown", item != null && item.isVisible());
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        idle(1000);
    }

    /** The message the app's snack bar (R.id.main_sn) shows. */
    public static String snackText(MaterialActivity activity) {
        ViewGroup bar = activity.findViewById(R.id.main_sn);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && !(child instanceof Button)) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** The dialog shown last; it must be an AlertDialog on screen. */
    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Drags a finger down the list. The layout calls its refresh listener when the spinner's
     * animation ends, which needs a drawn screen the host does not give; so the registered
     * listener is then called as the layout would.
     */
    public static void pull(SwipeRefreshLayout view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(view.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /** The device's part: installs an app with that package name. */
    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** An integer column of the row with that id, as stored in the app's database. */
    public static int storedInt(Context context, String table, String column, long id) {
        try (Cursor c = CustomSQLiteOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE id = ?", new String[]{"" + id})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
