/*
 * Base class for the Robolectric UI tests. launch builds HomeActivity through its full setup
 * lifecycle, keeps the controller and activity in fields, and runs pending main-looper work. idle
 * and await advance the looper, and openStation opens a station's panel from the map and returns
 * it. After each test, resetSharedState clears static fields that would otherwise carry over into
 * the next test.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.network.NetworkHolder;
import app.transit.client.core.util.AppState;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Launches the home screen as the app starts it, and resets the app's shared state after a test.
 */
public abstract class AppTest {
    public ActivityController<HomeActivity> controller;
    public HomeActivity activity;

    public HomeActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    public static void idle() {
        // Advances the main looper by 600 ms of simulated time, so posts delayed by up to that
        // much also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper until the condition holds, for background work such as HTTP. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 100 rounds of 50 ms, about five seconds, without failing; callers
        // assert the condition afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public StationInfoHoldFragment openStation(int stationId) {
        activity.mapFragment.openStationInfo(stationId);
        idle();
        // Returns null if the map fragment added no panel under that tag.
        return (StationInfoHoldFragment) activity.mapFragment.getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment");
    }

    @After
    public void resetSharedState() {
        StationInfoHoldFragment.stationMaster = null;
        BaseUrlHelper.currentType = BaseUrlHelper.BaseUrlType.PRODUCTION;
        NetworkHolder.origin = NetworkHolder.destination = null;
        NetworkHolder.result = null;
        AppState.finishOnClose = false;
        // The Facebook access token is held statically too, so a sign-in made in one test would
        // otherwise persist.
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }
}
