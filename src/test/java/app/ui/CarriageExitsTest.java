/*
 * Tests the paid carriage-exits feature on a route from station 0 to station 14 that changes at
 * Châtelet. Without the product, no exits show and tapping row 2 requests the purchase; with it,
 * carriages and their exit numbers appear in order. Further tests check ExitManager's matching
 * rules, consuming the remove-ads product and exit-number sorting. The billing object is shared by
 * all tests, so purchases are consumed and requests cleared after each one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.ExitManager;
import app.data.exits.CarriageExit;
import app.data.exits.ExitDetail;
import app.data.network.NetworkHolder;
import app.data.route.RouteSegment;
import store.StoreBilling;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class CarriageExitsTest extends AppTest {
    /**
     * One billing instance from the BillingHandler singleton, so ownership marked in one test
     * lasts until consumeProducts runs.
     */
    final StoreBilling billing = BillingHandler.getInstance().billing;

    @After
    public void consumeProducts() {
        billing.consumeSkuAsync("carriage_exits");
        billing.consumeSkuAsync("remove_ads");
        // Idling lets the asynchronous consumption finish before the recorded purchase requests
        // are cleared.
        idle();
        billing.purchaseRequests.clear();
    }

    /**
     * The planner fragment is never attached; it only supplies the network and station(...) for
     * planRoute. The planned route goes into NetworkHolder.result, where the results screen reads
     * it.
     */
    ListView planChatelet() {
        launch(new Intent());
        RoutePlannerFragment planner = new RoutePlannerFragment();
        planner.network = app.data.network.NetworkRepository.get(0);
        NetworkHolder.result = RoutePlannerFragment.planRoute(planner.network, planner.station(0), planner.station(14), new java.util.Date());
        activity.showFragment("RoutePlannerResultFragment", null, null);
        idle();
        return activity.findViewById(R.id.routeList);
    }

    @Test
    public void unpaidShowsNoExitsAndRow2AsksToBuy() {
        ListView list = planChatelet();
        assertEquals(0, list.getFooterViewsCount());
        assertNull(((RouteSegment) list.getItemAtPosition(2)).exits);
        // A click with a null view is enough to reach the list's item click listener.
        list.performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList("carriage_exits"), billing.purchaseRequests);
    }

    @Test
    public void ownedShowsCarriagesAndExitsInOrder() {
        billing.markOwned("carriage_exits");
        ListView list = planChatelet();
        // Alighting at Châtelet to change to line 4: carriage 3, listed once.
        RouteSegment change = (RouteSegment) list.getItemAtPosition(2);
        // The segment holds a single carriage entry.
        assertEquals(1, change.exits.getExitCount());
        assertEquals(3, change.exits.exits.get(0).carriageNumber);
        // list.findViewById returns the first exit layout found among the list's rows.
        LinearLayout carriages = list.findViewById(R.id.exit_layout);
        assertEquals(2, carriages.getChildCount());
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < carriages.getChildCount(); i++) {
            View carriage = carriages.getChildAt(i);
            shown.add(((TextView) carriage.findViewById(R.id.carriageNumber)).getText().toString());
            LinearLayout exits = carriage.findViewById(R.id.station_exit_linear_layout);
            for (int j = 0; j < exits.getChildCount(); j++) {
                shown.add(((TextView) exits.getChildAt(j).findViewById(R.id.exit_number)).getText().toString());
            }
        }
        // Each carriage label is followed by its own exit numbers, and "10" after "2" shows that
        // exits sort by numeric value rather than as text.
        assertEquals(Arrays.asList("Carriage 2", "2", "10", "Carriage 5", "4"), shown);
    }

    @Test
    public void removeAdsConsumesOwnedProduct() {
        billing.markOwned("remove_ads");
        launch(new Intent());
        activity.showFragment("MoreMenuFragment", null, null);
        idle();
        activity.findViewById(R.id.remove_ads_row).performClick();
        idle();
        // Tapping the remove-ads row consumes the owned product, so it is no longer owned.
        assertFalse(billing.isOwned("remove_ads"));
    }

    @Test
    public void parseRulesMatchLineStationBeforeAndConnection() throws Exception {
        JSONObject station = new JSONObject("{\"station_id\": 6, \"metro_exits\": ["
                + "{\"line\": 1, \"previous_station_id\": 5, \"carriage\": 3, \"connection_line\": 4},"
                + "{\"line\": 1, \"previous_station_id\": 5, \"carriage\": 4, \"exits\": [{\"number\": \"8\", \"name\": \"Place\"}]},"
                + "{\"line\": 1, \"previous_station_id\": 7, \"carriage\": 6, \"exits\": [{\"number\": \"1\"}]}]}");
        // The data's ids are one above the network's: 5 is station 4, the stop before Châtelet.
        ArrayList<CarriageExit> exits = ExitManager.parseStationExits(station, 1, 4);
        assertEquals(1, exits.size());
        assertEquals(4, exits.get(0).carriageNumber);
        assertEquals("Place", exits.get(0).exitDetails.get(0).name);
        // Passing 5 as the preceding stop corresponds to data id 6, which no entry uses, so
        // nothing matches.
        assertTrue(ExitManager.parseStationExits(station, 1, 5).isEmpty());
        assertTrue(ExitManager.parseStationExits(station, 4, 4).isEmpty());
        JSONObject connection = station.getJSONArray("metro_exits").getJSONObject(0);
        // With a last argument of 4, matching the entry's connection_line, the entry parses to
        // carriage 3; with 14 it yields null.
        assertEquals(3, ExitManager.parseExit(connection, 1, 4, 5, 4).carriageNumber);
        assertNull(ExitManager.parseExit(connection, 1, 4, 5, 14));
        // Two separate parses of the same entry compare equal, so equality is by value and not by
        // identity.
        assertEquals(ExitManager.parseExit(connection, 1, 4, 5, 4), ExitManager.parseExit(connection, 1, 4, 5, 4));
        assertFalse(ExitManager.parseExit(connection, 1, 4, 5, 4).equals(exits.get(0)));
    }

    @Test
    public void exitNumbersSortNumericallyAndKeepNonNumbers() {
        ArrayList<ExitDetail> details = new ArrayList<>(Arrays.asList(new ExitDetail("10", "a"), new ExitDetail("9", "b"), new ExitDetail("2", "c")));
        Collections.sort(details, new RoutePlannerResultFragment().new ExitNumberComparator());
        assertEquals(Arrays.asList("2", "9", "10"), Arrays.asList(details.get(0).number, details.get(1).number, details.get(2).number));
        // A non-numeric exit number compares equal to any other, and Collections.sort is stable,
        // so such entries keep their place.
        assertEquals(0, new RoutePlannerResultFragment().new ExitNumberComparator().compare(new ExitDetail("A", "x"), new ExitDetail("2", "y")));
    }
}
