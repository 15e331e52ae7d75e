/*
 * Runs the app inside the Robolectric host so a person can look at it, from a plain main method.
 * main runs the single test through JUnitCore so that the Robolectric runner sets up Android
 * first. The test starts the cocktail server and stores its URL in preferences before the activity
 * starts. It then prints the title, drawer entries and cocktail names, and draws the window into a
 * PNG.
 */
package it.torlefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import it.torlefen.activity.MaterialActivity;
import server.CocktailServer;

/**
 * Starts the app in its host (Robolectric) for a person to look at: not a test. The README's start
 * command runs main, which starts the cocktail server stand-in, points the app at it, prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {

    /**
     * JUnitCore supplies the Android environment that a bare main would lack. Every failure trace
     * goes to standard error, and the exit code is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CocktailServer server = new CocktailServer(0);
        // The URL is committed synchronously before AppHost.start, so the app can find SERVER_URL
        // already set when it starts up.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("SERVER_URL", server.start()).commit();
        MaterialActivity activity = AppHost.start();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + AppHost.texts(activity.findViewById(R.id.drawer_nav_list), R.id.title));
        System.out.println("Cocktails: " + AppHost.texts(activity.findViewById(R.id.my_recycler_view), R.id.textViewName));

        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the size of the decor view after layout. NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, so the target folder has to
        // exist or the stream constructor throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG compression is lossless, so the quality argument of 100 does not change the
            // image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
