/*
 * Tests the app-indexing calls made while a station panel is shown. Without Google Play services,
 * the panel gets an UnindexedAction that logs start and end under the "Not Indexing" tag, and the
 * test counts those log lines. With a GoogleApiClient, an AppIndexingAction must be started before
 * it is ended and cannot be started twice.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IndexingTest extends AppTest {

    static long logged(String text) {
        // Counts the log entries under that tag whose message begins with the given prefix.
        return ShadowLog.getLogsForTag("Not Indexing").stream().filter(l -> l.msg.startsWith(text)).count();
    }

    @Test
    public void panelStartsAndEndsItsIndexingOnce() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(13);
        // Google Play services are absent here, so the panel's action is the unindexed one.
        assertTrue(panel.indexAction instanceof BaseFragment.UnindexedAction);
        // The indexed URI is built from the app package and the station id, here 13.
        assertEquals("android-app://uk.co.teldera.parismetro/paris/station/13", ((BaseFragment.UnindexedAction) panel.indexAction).uri.toString());
        assertEquals(1, logged("start()=android-app://uk.co.teldera.parismetro/paris/station/13"));
        panel.showMapFragment();
        idle();
        assertNull(panel.indexAction);
        // Closing the panel adds no second start, and the action is cleared.
        assertEquals(1, logged("start()="));
        assertEquals(1, logged("end()=android-app://uk.co.teldera.parismetro/paris/station/13"));
    }

    @Test
    public void indexedActionIsStartedAndEndedInPairs() throws InterruptedException {
        launch(new Intent());
        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
        Uri uri = Uri.parse("android-app://uk.co.teldera.parismetro/paris/station/5");
        BaseFragment.AppIndexingAction action = new BaseFragment.AppIndexingAction(client, uri);
        // Ending an action that was never started throws IllegalStateException.
        assertThrows(IllegalStateException.class, action::end);
        action.start("Châtelet station", "Lines of Châtelet");
        // The client connects asynchronously, so the test polls the looper until it is connected.
        await(client::isConnected);
        assertTrue(client.isConnected());
        // The started action records the viewed object with the panel's URI; ending it removes
        // that entry.
        assertEquals(uri, AppIndex.viewed.get(0).object.url);
        assertThrows(IllegalStateException.class, () -> action.start("again", "again"));
        action.end();
        assertTrue(AppIndex.viewed.isEmpty());
    }
}
