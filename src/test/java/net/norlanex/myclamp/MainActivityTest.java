/*
 * Opens MainActivity and checks its first state: the work sheet fragment in the container, the
 * toolbar title from the app's Spanish strings, four drawer entries with the first one checked,
 * and the version text in the drawer.
 */
package net.norlanex.myclamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norlanex.myclamp.views.main.MainActivity;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsWorkSheetAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Hoja de trabajo", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MeasureViewFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, menu.size());
        // The reports entry is the second of the four, at index 1.
        assertEquals("Informes", menu.getItem(1).getTitle().toString());
        assertTrue(menu.getItem(0).isChecked());
        assertEquals("v1.6.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
