/*
 * Drives the route planner and its results screen. It covers choosing ends from the station
 * dialogs, swapping them, planning between stations, showing a launch message once, and keeping a
 * favourite route through a local backend. Other tests build results screens from hand-made
 * RouteResults and check each mode's leg description. Helpers open the planner, pick a dialog row,
 * plan between two list positions, read a TextView's text only while it is visible, and search a
 * view tree for a text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Locale;

import app.data.FavouritesHelper;
import app.data.network.NetworkHolder;
import app.data.network.NetworkRepository;
import app.data.network.RouteStop;
import app.data.route.RouteResult;
import app.data.route.RouteSegment;
import backend.BackendServer;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest extends AppTest {

    RoutePlannerFragment openPlanner(Bundle args) {
        launch(new Intent());
        activity.showFragment(RoutePlannerFragment.TAG, args, null);
        idle();
        return (RoutePlannerFragment) activity.getAttachedFragment();
    }

    /**
     * Clicks a row of the most recently shown dialog, so it must follow the click that opened the
     * station picker.
     */
    static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    RoutePlannerResultFragment plan(int from, int to) {
        RoutePlannerFragment planner = openPlanner(null);
        // The origin pick has to happen before the destination container is clicked, because pick
        // always acts on the latest dialog.
        planner.originContainer.performClick();
        pick(from);
        planner.destinationContainer.performClick();
        pick(to);
        activity.findViewById(R.id.plan_button).performClick();
        idle();
        return (RoutePlannerResultFragment) activity.getAttachedFragment();
    }

    static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // Returns null for an invisible or gone view, so tests can assert that a summary field is
        // hidden.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    static boolean showsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first search that returns at the first TextView whose whole text equals the
        // target.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void planningWithOneChangeShowsItsRows() {
        RoutePlannerResultFragment result = plan(0, 14);
        ListView list = result.getView().findViewById(R.id.routeList);
        String[] titles = {"La Défense", "Line 1 towards Château de Vincennes", "Châtelet", "Line 4 towards Mairie de Montrouge", "Saint-Michel"};
        // The two ride rows share type 4, and the first and last rows have types of their own.
        int[] types = {0, 4, 1, 4, 2};
        for (int i = 0; i < titles.length; i++) {
            // Route rows start at position 1, so entry i of the arrays is checked at position i +
            // 1.
            RouteSegment s = (RouteSegment) list.getItemAtPosition(i + 1);
            assertEquals(types[i], s.type);
            assertEquals(titles[i], s.title);
            assertTrue(s.time, s.time.matches("\\d\\d:\\d\\d"));
        }
        // Six rows: the five route rows plus the one at position 0.
        assertEquals(6, list.getCount());
        // The first ride row carries both a segment image and a line icon.
        View row = list.getAdapter().getView(2, null, list);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.segmentImage)).getDrawable());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.route_item_line_icon)).getDrawable());
        // The route takes 18 minutes, passes 6 stations and makes 1 change.
        assertEquals("18", text(result.getView(), R.id.route_summary_minutes));
        assertEquals("6", text(result.getView(), R.id.route_summary_stations));
        assertEquals("1", text(result.getView(), R.id.route_summary_changes));
        assertEquals("Your route", activity.toolbar.getTitle().toString());
    }

    @Test
    public void swapExchangesEnds() {
        RoutePlannerFragment planner = openPlanner(null);
        planner.setOrigin(planner.station(0));
        activity.findViewById(R.id.swap_button).performClick();
        // With only an origin set, a swap moves it to the destination and leaves the origin empty;
        // NetworkHolder.destination follows the change.
        assertNull(planner.origin);
        assertEquals("La Défense", planner.destinationContainer.getText().toString());
        assertEquals(0, NetworkHolder.destination.getLocationId());
        planner.setOrigin(planner.station(3));
        activity.findViewById(R.id.swap_button).performClick();
        // Concorde was the new origin and La Défense the destination, so the swap exchanges them.
        assertEquals("La Défense", planner.originContainer.getText().toString());
        assertEquals("Concorde", planner.destinationContainer.getText().toString());
        assertEquals(3, NetworkHolder.destination.getLocationId());
    }

    @Test
    public void swapWithNeitherEndShowsMissingStation() {
        RoutePlannerFragment planner = openPlanner(null);
        activity.findViewById(R.id.swap_button).performClick();
        idle();
        // Swapping with neither end chosen sets an error on both fields and shows a message
        // instead.
        assertNotNull(planner.originContainer.getError());
        assertNotNull(planner.destinationContainer.getError());
        assertTrue(showsText(activity.getWindow().getDecorView(), "Choose a station first"));
    }

    @Test
    public void plannerTakesFewestMinutesAndLowerLineOnTies() {
        RoutePlannerFragment planner = openPlanner(null);
        RouteResult direct = RoutePlannerFragment.planRoute(planner.network, planner.station(22), planner.station(17), new Date());
        // Station 22 to station 17 is a single leg of 14 minutes.
        assertEquals(14, direct.durationMinutes);
        assertEquals(1, direct.legs.size());
        assertEquals("La Courneuve–8 Mai 1945", direct.legs.get(0).towardsStation);
        RouteResult tie = RoutePlannerFragment.planRoute(planner.network, planner.station(10), planner.station(4), new Date());
        assertEquals(1, tie.legs.get(1).line.number);
    }

    @Test
    public void launchMessageOpensPlannerOnce() {
        launch(new Intent().putExtra("mxd_title", "Works").putExtra("mxd_body", "Line 4 is closed tonight"));
        // A launch message with a title and a body is shown once and then cleared from the
        // planner.
        assertNull(((RoutePlannerFragment) activity.getAttachedFragment()).pendingMessage);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        activity.drawerMenu.findViewById(R.id.drawer_plan_route).performClick();
        idle();
        // Pausing, resuming and reopening the planner shows no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A message without a body stays pending and is not shown.
        launch(new Intent().putExtra("mxd_title", "Works"));
        assertNotNull(((RoutePlannerFragment) activity.getAttachedFragment()).pendingMessage);
        // The count still includes the dialog shown earlier in this test, so it stays at 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    RoboMenu menuOf(RoutePlannerResultFragment result) {
        // Builds a fresh menu and lets the fragment fill it, which shows the items it currently
        // offers.
        RoboMenu menu = new RoboMenu(activity);
        result.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    @Test
    public void favouriteRouteIsKeptAndUndone() throws Exception {
        // The local backend listens on port 8089, and the finally block stops it so the port is
        // freed even when an assertion fails.
        BackendServer server = new BackendServer(8089).start();
        try {
            RoutePlannerResultFragment result = plan(2, 8);
            // Before the route is saved, the menu offers no remove item.
            assertNull(menuOf(result).findItem(R.id.menu_remove_favourite));
            result.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_favourite));
            idle();
            assertTrue(showsText(activity.getWindow().getDecorView(), "Route added to favourites"));
            // Showing the results again rebuilds the menu, which now offers remove instead of add.
            activity.showFragment("RoutePlannerResultFragment", null, null);
            idle();
            result = (RoutePlannerResultFragment) activity.getAttachedFragment();
            assertNull(menuOf(result).findItem(R.id.menu_add_favourite));
            assertNotNull(menuOf(result).findItem(R.id.menu_remove_favourite));
            // The upload runs in the background, so the test polls until the server holds the
            // favourite, keyed by both ends.
            await(() -> !server.favourites.isEmpty());
            assertTrue(server.favourites.contains("STATION:2>STATION:8"));
            result.undoListener.onClick(null);
            // The undo listener removes the favourite on the device and the remove item
            // disappears.
            assertFalse(FavouritesHelper.isFavourite(result.routeResult.start, result.routeResult.destination));
            assertNull(menuOf(result).findItem(R.id.menu_remove_favourite));
            // Signed out, a removal stays on the device; signed in, it reaches the backend.
            assertFalse(server.requests.toString().contains("DELETE"));
            com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("token", "0", "user", null, null, null, null, null, null, null));
            result.toggleFavourite(true);
            result.toggleFavourite(true);
            // Signed in now, the toggles reach the backend; the test polls until the server's set
            // is empty.
            await(server.favourites::isEmpty);
            assertTrue(server.favourites.isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds a leg between two stations of network 0 that departs at time 0. A negative line
     * number leaves the leg with no line.
     */
    static RouteResultLeg leg(RouteResultLeg.JourneyPlannerResultLegMode mode, int from, int to, int line) {
        RouteResultLeg leg = new RouteResultLeg();
        leg.mode = mode;
        leg.line = line < 0 ? null : NetworkRepository.get(0).getLine(line);
        leg.startLocation = new StationSearchResult(NetworkRepository.get(0).getStationName(from), (short) from, SearchableLocation.Type.STATION);
        leg.endLocation = new StationSearchResult(NetworkRepository.get(0).getStationName(to), (short) to, SearchableLocation.Type.STATION);
        leg.departureTime = new Date(0);
        return leg;
    }

    RoutePlannerResultFragment show(RouteResult route) {
        // The results screen reads its route from NetworkHolder.result, so the route must be
        // stored before the screen is shown.
        NetworkHolder.result = route;
        activity.showFragment("RoutePlannerResultFragment", null, null);
        idle();
        return (RoutePlannerResultFragment) activity.getAttachedFragment();
    }

    @Test
    public void segmentRulesForWalkingShortAndPlaceRoutes() {
        launch(new Intent());
        RouteResult walk = new RouteResult();
        walk.legs.add(leg(RouteResultLeg.JourneyPlannerResultLegMode.Walking, 3, 4, 1));
        for (int id : new int[]{3, 4, 5}) {
            walk.stops.add(new RouteStop(id));
        }
        walk.start = walk.legs.get(0).startLocation;
        walk.destination = walk.legs.get(0).endLocation;
        RoutePlannerResultFragment result = show(walk);
        // A route made only of walking counts no stations, and the station and change summaries
        // are hidden.
        assertEquals(0, result.stationCount);
        assertNull(text(result.getView(), R.id.route_summary_stations));
        assertNull(text(result.getView(), R.id.route_summary_changes));

        RouteResult shortRoute = new RouteResult();
        shortRoute.legs.add(leg(RouteResultLeg.JourneyPlannerResultLegMode.Subway, 3, 4, 1));
        shortRoute.legs.add(leg(RouteResultLeg.JourneyPlannerResultLegMode.Subway, 4, 5, -1));
        shortRoute.legs.get(1).endLocation = new PointOfInterest("Louvre", "Musée du Louvre", 5);
        shortRoute.stops.add(new RouteStop(3));
        shortRoute.start = shortRoute.legs.get(0).startLocation;
        shortRoute.destination = shortRoute.legs.get(1).endLocation;
        shortRoute.hideSummaryHeader = true;
        result = show(shortRoute);
        // Fewer than two stops clamp the count to 0, which hides the changes too; the leg with
        // no line adds no rows, so its place is not shown.
        assertEquals(0, result.stationCount);
        // A single stop clamps the station count to 0, and no changes are counted either.
        assertEquals(0, result.legCount);
        ListView list = result.getView().findViewById(R.id.routeList);
        // Only three rows remain, and position 0 is type 0.
        assertEquals(3, list.getCount());
        assertEquals(0, ((RouteSegment) list.getItemAtPosition(0)).type);
    }

    @Test
    public void legDescriptionsForEachMode() {
        launch(new Intent());
        RouteResultLeg wait = leg(RouteResultLeg.JourneyPlannerResultLegMode.Wait, 3, 3, -1);
        wait.waitMinutes = 5;
        // A wait leg's text is built from its minutes.
        assertEquals("Wait 5 min", wait.getDescription());
        RouteResultLeg bus = leg(RouteResultLeg.JourneyPlannerResultLegMode.Bus, 3, 7, -1);
        bus.busName = "72";
        bus.towardsStation = "Hôtel de Ville";
        bus.detail = "(4 stops)";
        // A bus leg joins the bus name, the towards station and the detail.
        assertEquals("Bus 72 towards Hôtel de Ville (4 stops)", bus.getDescription());
        RouteResultLeg trolley = leg(RouteResultLeg.JourneyPlannerResultLegMode.Trolley, 3, 7, 1);
        trolley.towardsStation = "Bastille";
        // A trolley leg joins the line name, the towards station and the detail, which is left
        // unset here.
        assertEquals("Line 1 towards Bastille null", trolley.getDescription());
        RouteResultLeg walk = leg(RouteResultLeg.JourneyPlannerResultLegMode.Walking, 3, 7, -1);
        walk.detail = "200 m";
        assertEquals("Walk 200 m", walk.getDescription());
        RouteResultLeg metro = leg(RouteResultLeg.JourneyPlannerResultLegMode.Subway, 3, 7, 1);
        metro.isOnLine = true;
        // An on-line subway leg with no towards station shows only the line name.
        assertEquals("Line 1", metro.getDescription());
        metro.towardsStation = "Bastille";
        Locale before = Locale.getDefault();
        // The default locale is switched to Korean, where the towards station comes first. The
        // finally block restores the previous locale so later tests are unaffected.
        Locale.setDefault(Locale.KOREAN);
        try {
            assertEquals("BastilleLine 1 towards ", metro.getDescription());
        } finally {
            Locale.setDefault(before);
        }
    }
}
