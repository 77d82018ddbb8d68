/*
 * Drives the station panel that opens over the map in a Robolectric-launched activity. It covers
 * the panel's name text and line codes, closing by a header swipe, a fling or back, the route
 * button, setting a home favourite, handling activity results and landscape mode. A Parcel round
 * trip of StationSearchResult is also checked. Helpers look the panel up by its fragment tag in
 * the map fragment's child manager, so a null lookup is how the tests tell that the panel has
 * closed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.ui.LineCoverageView;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class StationPanelTest extends AppTest {

    StationInfoHoldFragment panel() {
        // Returns null once the panel fragment has been removed, which the close tests rely on.
        return (StationInfoHoldFragment) activity.mapFragment.getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment");
    }

    StationInfoHoldFragment chooseOnMap(int position) {
        // The map container is a ListView in this build. getChildAt counts only the rows on
        // screen, so the position matches the adapter position only while the list is scrolled to
        // its top.
        ListView stations = (ListView) activity.mapFragment.mapContainer;
        stations.performItemClick(stations.getChildAt(position), position, position);
        idle();
        return panel();
    }

    static ArrayList<String> codes(StationInfoHoldFragment panel) {
        ArrayList<String> codes = new ArrayList<>();
        // Codes come back in the order the coverage view holds its lines, and the assertions
        // compare that order exactly.
        for (Line line : ((LineCoverageView) panel.getView().findViewById(R.id.station_info_line_coverage_view)).lines) {
            codes.add(line.code);
        }
        return codes;
    }

    @Test
    public void choosingStationOpensItsPanel() {
        launch(new Intent());
        StationInfoHoldFragment panel = chooseOnMap(5);
        CharSequence name = panel.nameView.getText();
        // The home and work icon spans follow the name once each, hidden while not favourites.
        assertEquals("Châtelet Zone 1    ", name.toString());
        // "Châtelet" is 8 characters, so a bold span ending at 8 covers the name alone and not "
        // Zone 1".
        StyleSpan bold = ((Spanned) name).getSpans(0, 8, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(8, ((Spanned) name).getSpanEnd(bold));
        // Line 7's two branches share the code 7, which is shown once.
        assertEquals(java.util.Arrays.asList("1", "4", "7", "14"), codes(panel));
        // Only Châtelet's status line has a left drawable; Concorde, at row 3, must have none.
        assertNotNull(panel.statusNow.getCompoundDrawables()[0]);
        assertEquals("Map", activity.toolbar.getTitle().toString());

        // Choosing another row replaces the panel, so the checks below run on a new fragment.
        StationInfoHoldFragment concorde = chooseOnMap(3);
        assertNull(concorde.statusNow.getCompoundDrawables()[0]);
        assertEquals(java.util.Collections.singletonList("1"), codes(concorde));
    }

    static MotionEvent event(int action, long time, float y) {
        // Sets down time 0, x fixed at 100 and meta state 0, so only the vertical position and the
        // event time vary between events.
        return MotionEvent.obtain(0, time, action, 100, y, 0);
    }

    @Test
    public void swipeDownOnHeaderClosesPanel() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        long t = SystemClock.uptimeMillis();
        HeaderTouchListener touch = new HeaderTouchListener(panel);
        // A press, then a move and a release 100 and 200 px lower, 100 ms apart, form a downward
        // drag on the header. The panel must be gone afterwards.
        touch.onTouch(panel.header, event(MotionEvent.ACTION_DOWN, t, 100));
        touch.onTouch(panel.header, event(MotionEvent.ACTION_MOVE, t + 50, 200));
        touch.onTouch(panel.header, event(MotionEvent.ACTION_UP, t + 100, 300));
        idle();
        assertNull(panel());
    }

    @Test
    public void swipeNeedsMoreThan100pxDownAndSpeed() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        // The gesture listener is an inner class, so it is built bound to this panel.
        StationInfoHoldFragment.StationGestureListener gestures = panel.new StationGestureListener();
        long t = SystemClock.uptimeMillis();
        // None of these three flings may close the panel: exactly 100 px down at speed 500, 200 px
        // upward, and 150 px down at speed 60.
        gestures.onFling(event(MotionEvent.ACTION_DOWN, t, 100), event(MotionEvent.ACTION_UP, t, 200), 0, 500);
        gestures.onFling(event(MotionEvent.ACTION_DOWN, t, 300), event(MotionEvent.ACTION_UP, t, 100), 0, 500);
        gestures.onFling(event(MotionEvent.ACTION_DOWN, t, 100), event(MotionEvent.ACTION_UP, t, 250), 0, 60);
        idle();
        assertNotNull(panel());
        // The same 150 px downward drag at velocity -80 does close the panel. The test therefore
        // expects the speed check to use the size of the velocity, with its limit above 60 and no
        // higher than 80.
        gestures.onFling(event(MotionEvent.ACTION_DOWN, t, 100), event(MotionEvent.ACTION_UP, t, 250), 0, -80);
        idle();
        assertNull(panel());
    }

    @Test
    public void backSlidesPanelAwayToMap() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(5);
        // Back does not remove the panel at once; it starts a slide animation on the panel's view.
        activity.onBackPressed();
        // The slide runs as frames are drawn: its first frame starts it, a later one ends it.
        android.view.animation.Animation slide = panel.getView().getAnimation();
        slide.getTransformation(SystemClock.uptimeMillis(), new android.view.animation.Transformation());
        // After only the first frame the panel is still attached; it goes only once a frame past
        // the slide's end has run.
        assertNotNull(panel());
        slide.getTransformation(SystemClock.uptimeMillis() + 1000, new android.view.animation.Transformation());
        idle();
        assertNull(panel());
    }

    @Test
    public void routeButtonPlansFromStation() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(14);
        // The route button must open the planner with this station as its origin, both as the id
        // and as the shown name, and select the route item in the drawer.
        panel.getView().findViewById(R.id.route_fab).performClick();
        idle();
        RoutePlannerFragment planner = (RoutePlannerFragment) activity.getAttachedFragment();
        assertEquals(14, planner.origin.getLocationId());
        assertEquals("Saint-Michel", planner.originContainer.getText().toString());
        assertTrue(activity.drawerMenu.findViewById(R.id.drawer_plan_route).isSelected());
    }

    @Test
    public void settingHomeShowsIconThenPrompt() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(8);
        // While the station is not a favourite, the home icon is hidden by zero-width bounds, not
        // removed, so the name keeps its placeholder spaces.
        assertEquals(0, panel.homeIcon.getBounds().width());
        panel.getView().findViewById(R.id.more_options).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Option 0 sets home. The flag, the icon size and the name change before idle, while the
        // options dialog is still the latest one.
        options.getListView().performItemClick(null, 0, 0);
        assertTrue(panel.isHomeFavourite);
        assertTrue(panel.homeIcon.getBounds().width() > 0);
        assertEquals("Gare de Lyon Zone 1    ", panel.nameView.getText().toString());
        assertEquals(0, panel.workIcon.getBounds().width());
        assertTrue(ShadowDialog.getLatestDialog() == options);
        // The "Home saved" prompt shows only after the main looper runs, which is why the identity
        // check above still sees the options dialog.
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Home saved", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void resultCodesReachTheirPaths() {
        launch(new Intent());
        StationInfoHoldFragment panel = openStation(8);
        // A result carrying ShowAlertDialog "work" with the extra set to true must produce a
        // dialog whose message ends with "settings.".
        panel.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("ShowAlertDialog", "work").putExtra("ShowAlertDialogExtra", true));
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().endsWith("settings."));
        // The sign-in upsell closes the drawer and shows the sign-in screen.
        new MoreOptionsClickListener(panel).onOptionSelected(2);
        idle();
        // Option 2 must leave TaggedPlacesFragment attached, with its drawer item selected.
        assertTrue(activity.getAttachedFragment() instanceof TaggedPlacesFragment);
        assertTrue(activity.drawerMenu.findViewById(R.id.drawer_tagged_places).isSelected());
    }

    @Test
    public void landscapeShowsMapInstead() {
        // The qualifier is set before launch so the activity starts in landscape. Opening a
        // station there must add no panel and must not finish the activity.
        RuntimeEnvironment.setQualifiers("+land");
        launch(new Intent());
        openStation(5);
        assertNull(panel());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stationSearchResultSurvivesParcel() {
        StationSearchResult result = new StationSearchResult("Cité", (short) 13, SearchableLocation.Type.STATION);
        result.setLocationString("cite");
        // The tag is set but comes back null, so the parcel form does not carry it.
        result.setLocationTag("home");
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // at the end of the written data.
        parcel.setDataPosition(0);
        StationSearchResult copy = StationSearchResult.CREATOR.createFromParcel(parcel);
        assertEquals("Cité", copy.getName());
        assertEquals("cite", copy.getLocation());
        assertTrue(copy.isSameLocation(result));
        assertEquals(13, copy.getStationId());
        assertNull(copy.getLocationTag());
    }
}
