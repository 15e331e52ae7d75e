/*
 * Starts the app in the Robolectric host and checks what the first screen shows: the action bar
 * title, the drawer entries, the main fragment in its container, and the bundled cocktail list.
 */
package it.torlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.torlefen.activity.MaterialActivity;
import it.torlefen.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithDrawerAndBundledCocktails() {
        MaterialActivity activity = AppHost.start();

        assertEquals("Cocktails", String.valueOf(activity.getSupportActionBar().getTitle()));
        RecyclerView drawer = activity.findViewById(R.id.drawer_nav_list);
        // The drawer adapter holds 11 entries, so adding or removing a drawer item changes this
        // count.
        assertEquals(11, drawer.getAdapter().getItemCount());
        assertTrue(activity.getFragmentById(R.id.fragment_container) instanceof MainFragment);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // The main list shows 10 bundled cocktails, and Americano must be among the names shown.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(list, R.id.textViewName).contains("Americano"));
    }
}
