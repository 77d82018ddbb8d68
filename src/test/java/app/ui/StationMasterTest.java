/*
 * Tests the station info panel against a local BackendServer on port 8089. A fresh server is
 * started before each test and stopped after it, and its recorded request list shows which path
 * the app called. The tests cover: text fetched from the server; text shown after both the server
 * and the static in-memory copy are gone; an empty panel that stays resumed when neither exists;
 * the About-screen dev switch moving requests from /prod/ to /dev/; and a cancelled HttpRequest
 * that reaches neither listener method.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppChecks;
import backend.BackendServer;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class StationMasterTest extends AppTest {
    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a new server instance, so its requests list starts empty and index 0 is
        // the first call made during that test.
        server = new BackendServer(8089).start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * The panel shows its text through the fragment on top of its child stack. The method blocks
     * in await until that view holds some text and then returns the text, so callers can use it
     * both to read the text and to wait for the load to finish.
     */
    String shownInfo(StationInfoHoldFragment panel) throws InterruptedException {
        StationInfoFragment child = (StationInfoFragment) panel.childStack.peek();
        await(() -> child.infoView.getText().length() > 0);
        return child.infoView.getText().toString();
    }

    @Test
    public void panelShowsStationMasterData() throws Exception {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        assertTrue(shownInfo(panel).startsWith("Largest underground station in Paris."));
        // The only request checked is the first one, and it must be a GET on the production path.
        assertEquals("GET /prod/stationmaster", server.requests.get(0));
    }

    @Test
    public void failedRefreshFallsBackToCache() throws Exception {
        launch(new Intent());
        shownInfo(openStation(5));
        // Stopping the server and clearing the static copy means the text for station 14 can come
        // neither from the network nor from memory left over from station 5.
        server.stop();
        StationInfoHoldFragment.stationMaster = null;
        StationInfoHoldFragment panel = openStation(14);
        assertEquals("RER B and C. Exits to the quays and Boulevard Saint-Michel.", shownInfo(panel));
    }

    @Test
    public void nothingCachedAndNoServerLeavesPanelWithoutData() throws Exception {
        server.stop();
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        // No text ever appears here, so await cannot be used. A fixed sleep and then idle give the
        // failed request time to come back before the checks run.
        Thread.sleep(500);
        idle();
        assertEquals("", ((StationInfoFragment) panel.childStack.peek()).infoView.getText().toString());
        assertTrue(panel.isResumed());
        assertFalse(AppChecks.hasCachedStationMaster());
    }

    @Test
    public void devServerSwitchSendsNextRequestToDevelopmentBase() throws Exception {
        launch(new Intent());
        activity.showFragment("AboutFragment", null, null);
        idle();
        assertEquals("About", activity.toolbar.getTitle().toString());
        // This row on the About screen switches the base path. The check looks at the last
        // request, not the first, because launching may already have fetched from /prod/.
        activity.findViewById(R.id.dev_server_row).performClick();
        assertEquals("Dev Server Activated", ShadowToast.getTextOfLatestToast());
        activity.showFragment("MXMapFragment", null, null);
        idle();
        shownInfo(openStation(5));
        assertEquals("GET /dev/stationmaster", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        // A one-element array lets the anonymous listener record a call, because it cannot assign
        // a local variable.
        boolean[] called = new boolean[1];
        HttpRequest request = new HttpRequest(new HttpRequest.Listener() {
            public void onRequestFailed(HttpRequest r, Exception e) {
                called[0] = true;
            }

            public void onRequestSuccess(HttpRequest r, String result) {
                called[0] = true;
            }
        });
        request.send("GET", "http://localhost:8089/prod/stationmaster", null);
        request.cancel();
        // Waiting until the server has logged the request proves it was really sent before the
        // cancel. The sleep and idle then give any callback the chance to be posted and run before
        // the flag is checked.
        await(() -> server.requests.size() > 0);
        Thread.sleep(200);
        idle();
        assertFalse(called[0]);
    }
}
