/*
 * Launches HomeActivity through Robolectric and checks the first screen: a resumed map fragment
 * titled "Map", a drawer toggle, four drawer items with the map item selected, a 27-row station
 * list and a hidden badge.
 */
package uk.co.teldera.isubway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launchesWithMapAndDrawer() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // setup() alone does not run tasks posted to the main looper; idling runs them before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mapFragment.isResumed());
        assertEquals("Map", activity.toolbar.getTitle().toString());
        assertNotNull(activity.drawerToggle);
        assertEquals(4, activity.drawerMenu.getChildCount());
        assertTrue(activity.drawerMenu.findViewById(R.id.drawer_map).isSelected());
        assertEquals(27, ((ListView) activity.mapFragment.mapContainer).getAdapter().getCount());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.red_dot_badge).getVisibility());
    }
}
