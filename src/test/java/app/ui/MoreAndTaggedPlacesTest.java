/*
 * Tests the More menu's line status link, Facebook sign-in from the login screen, tagging a
 * searched station as a place, and SearchActivity's filtering. Each flow clicks a view, reads the
 * intent the activity started through Robolectric's shadow, and where a result is expected feeds
 * one back with receiveResult.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.data.AccessManager;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.SearchActivity;
import uk.co.teldera.parismetro.R;

@RunWith(RobolectricTestRunner.class)
public class MoreAndTaggedPlacesTest extends AppTest {

    @Test
    public void lineStatusRowOpensPageAtCurrentBase() {
        launch(new Intent());
        activity.showFragment("MoreMenuFragment", null, null);
        idle();
        activity.findViewById(R.id.line_status_row).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the line status path under the current base URL, which resetSharedState
        // keeps at the production type between tests.
        assertEquals("http://localhost:8089/prod/linestatus", page.getDataString());
        assertEquals(1, MoreMenuFragment.mode);
    }

    @Test
    public void signInButtonStartsFacebookLogin() {
        launch(new Intent());
        activity.showFragment("UserLoginFragment", null, null);
        idle();
        activity.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().startsWith("com.facebook."));
        // The login screen hands back its result as the SDK's activity does.
        LoginClient.Request request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token reuses the request's application id so the result matches the request that the
        // login screen received.
        AccessToken token = new AccessToken("token", request.getApplicationId(), "user", null, null, null, null, null, null, null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        // Receiving the token result turns on access for the signed-in user.
        assertTrue(AccessManager.getInstance().isEnabled());
    }

    @Test
    public void searchedStationBecomesTaggedPlace() {
        launch(new Intent());
        activity.showFragment("UserLoginFragment", null, null);
        idle();
        activity.findViewById(R.id.place_search_row).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.SearchType.TYPE_TAGGED_PLACE, search.getSerializableExtra("SEARCH_RESULT_TYPE"));
        // SearchActivity is built from the intent the home activity started, so its reply echoes
        // the TYPE_TAGGED_PLACE type.
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.search_text)).setText("Cha");
        // setText fires the text watcher, which reruns filter, so the matching ids are ready
        // immediately.
        assertEquals(Arrays.asList(1, 5, 9), searchActivity.resultIds);
        searchActivity.choose(5);
        Intent data = shadowOf(searchActivity).getResultIntent();
        assertEquals("Châtelet", ((StationSearchResult) data.getParcelableExtra("SEARCH_RESULT")).getName());
        // Feeding the search result back to the home activity stores Châtelet as the home place.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, data);
        idle();
        TaggedPlacesFragment places = (TaggedPlacesFragment) activity.getAttachedFragment();
        assertEquals("home: Châtelet", places.placesView.getText().toString());
        activity.showFragment("MXMapFragment", null, null);
        idle();
        StationInfoHoldFragment panel = openStation(5);
        // The panel for the tagged station marks it as the home favourite and lays out the home
        // icon with a non-zero width.
        assertTrue(panel.isHomeFavourite);
        assertTrue(panel.homeIcon.getBounds().width() > 0);
    }

    @Test
    public void emptySearchListsEveryStation() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("");
        // The network has 27 stations, and an empty query lists every one in both resultIds and
        // the adapter.
        assertEquals(27, search.resultIds.size());
        assertEquals(27, search.adapter.getCount());
        ((EditText) search.findViewById(R.id.search_text)).setText("gare de");
        // Matches ignore case, so "gare de" finds stations 8 and 12; a query that matches nothing
        // empties the adapter.
        assertEquals(Arrays.asList(8, 12), search.resultIds);
        ((EditText) search.findViewById(R.id.search_text)).setText("xyz");
        assertEquals(0, search.adapter.getCount());
    }
}
