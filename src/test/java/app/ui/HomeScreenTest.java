/*
 * Tests HomeActivity's navigation. Each drawer row opens its screen, sets the toolbar title and
 * marks only itself selected. The toolbar home button toggles the drawer only while the drawer
 * indicator is on, and recreation restores the selected row and screen. A station deep link opens
 * that station's panel, and Back then finishes the activity; closing a panel without a link keeps
 * the activity. ActivityCallRunner rebuilds a panel's view without duplicating its child fragment.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.transit.client.core.util.AppState;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    void choose(int itemId) {
        // Idling after the click lets the fragment transaction and toolbar update complete before
        // the assertions run.
        activity.drawerMenu.findViewById(itemId).performClick();
        idle();
    }

    @Test
    public void eachDrawerItemOpensItsScreenWithTitleAndMark() {
        launch(new Intent());
        // items, screens and titles are parallel arrays: index i gives the row, the fragment class
        // it opens and the title it sets.
        int[] items = {R.id.drawer_plan_route, R.id.drawer_tagged_places, R.id.drawer_more, R.id.drawer_map};
        Class<?>[] screens = {RoutePlannerFragment.class, TaggedPlacesFragment.class, MoreMenuFragment.class, app.ui.map.MapFragment.class};
        String[] titles = {"Plan route", "Tagged places", "More", "Map"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals(screens[i], activity.getAttachedFragment().getClass());
            assertEquals(titles[i], activity.toolbar.getTitle().toString());
            for (int j = 0; j < activity.drawerMenu.getChildCount(); j++) {
                View row = activity.drawerMenu.getChildAt(j);
                // Only the row whose id is the chosen item may be selected; every other row must
                // report false.
                assertEquals(row.getId() == items[i], row.isSelected());
            }
            assertEquals(items[i], activity.selectedItem);
        }
    }

    /** Presses the toolbar's home button and lets the drawer's slide run to its end. */
    boolean pressHomeButton() {
        // android.R.id.home is the item id the toolbar's home button sends.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The drawer's slide advances through computeScroll; twenty rounds of idle plus
        // computeScroll give it time to settle fully open or closed before its state is read.
        for (int i = 0; i < 20; i++) {
            idle();
            activity.drawerLayout.computeScroll();
        }
        return activity.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void toolbarButtonOpensAndClosesDrawer() {
        launch(new Intent());
        assertTrue(pressHomeButton());
        assertFalse(pressHomeButton());
        // Without the indicator the home button is an up button and leaves the drawer alone.
        activity.setDrawerIndicatorEnabled(false);
        assertFalse(pressHomeButton());
    }

    @Test
    public void recreationKeepsSelectedItemAndScreen() {
        launch(new Intent());
        choose(R.id.drawer_more);
        // Recreation goes through saved state and replaces the activity, so the field must be
        // re-read from the controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(R.id.drawer_more, activity.selectedItem);
        assertTrue(activity.drawerMenu.findViewById(R.id.drawer_more).isSelected());
        assertEquals("MoreMenuFragment", activity.attachedTag);
        assertTrue(activity.getAttachedFragment() instanceof MoreMenuFragment);
    }

    @Test
    public void deepLinkOpensStationAndClosingFinishes() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("paris://station/5")));
        assertEquals(Uri.parse("paris://station/5"), activity.deepLinkUri);
        StationInfoHoldFragment panel = (StationInfoHoldFragment) activity.mapFragment.getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment");
        // The station id comes from the deep link's final path segment, here 5.
        assertEquals(5, panel.stationId);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Finishing from a deep-linked panel leaves finishOnClose false afterwards.
        assertFalse(AppState.finishOnClose);
    }

    @Test
    public void closingPanelWithoutDeepLinkReturnsToMap() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(3);
        panel.showMapFragment();
        idle();
        assertFalse(activity.isFinishing());
        // The panel's fragment is removed from the map's child manager while the activity stays
        // open.
        assertNull(activity.mapFragment.getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment"));
    }

    @Test
    public void activityCallRunnerRefreshesShownScreen() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        View before = panel.getView();
        new ActivityCallRunner(panel).run();
        idle();
        // The panel's view is a new instance after the run, yet the fragment is resumed again.
        assertNotSame(before, panel.getView());
        assertTrue(panel.isResumed());
        // One StationInfoFragment stays, though the panel's view was built again.
        assertEquals(1, panel.childStack.size());
        Fragment child = panel.getChildFragmentManager().findFragmentByTag("StationInfoFragment");
        assertSame(child, panel.childStack.peek());
    }
}
