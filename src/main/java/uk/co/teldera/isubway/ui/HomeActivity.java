package uk.co.teldera.isubway.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

import app.nav.NavActions;
import app.transit.client.core.util.AppState;
import app.ui.AboutFragment;
import app.ui.DrawerActivity;
import app.ui.MoreMenuFragment;
import app.ui.RoutePlannerFragment;
import app.ui.RoutePlannerResultFragment;
import app.ui.StationInfoHoldFragment;
import app.ui.TaggedPlacesFragment;
import app.ui.map.MapFragment;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.parismetro.R;

/**
 * The home screen: the drawer over the screen chosen from it, the map first.
 */
public class HomeActivity extends DrawerActivity {
    public Uri deepLinkUri;
    public MapFragment mapFragment;
    /** Takes the Facebook login's result, which signs the user in. */
    public final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(R.layout.home_content_layout);
        // After recreation the fragment manager restores the shown screens. Only the map reference
        // is looked up again, and the intent is not handled a second time.
        if (savedInstanceState != null) {
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MXMapFragment");
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("mxd_title") != null) {
            // A message that the app was opened with is shown by the route planner.
            showFragment(RoutePlannerFragment.TAG, extras, null);
            return;
        }
        Bundle mapArgs = null;
        Uri uri = getIntent().getData();
        if (uri != null && "station".equals(uri.getHost()) && uri.getLastPathSegment() != null) {
            // The map opens the linked station's panel; closing that panel finishes the activity.
            deepLinkUri = uri;
            AppState.finishOnClose = true;
            mapArgs = new Bundle();
            // The last segment must be a decimal id, so a link ending in 42 opens station 42.
            // Anything else throws NumberFormatException.
            mapArgs.putInt("station-id", Integer.parseInt(uri.getLastPathSegment()));
        }
        // mapArgs stays null on a plain launch, so the map opens without a panel.
        showFragment("MXMapFragment", mapArgs, null);
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super passes results on to the fragments that asked for them, such as
        // TaggedPlacesFragment; the Facebook callback then sees every result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Shows the screen for the tag in the content frame; the map stays one instance. */
    public void showFragment(String tag, Bundle args, Object unused) {
        Fragment fragment;
        if (tag.equals("MXMapFragment")) {
            if (mapFragment == null) {
                mapFragment = new MapFragment();
            } else if (mapFragment.isAdded()) {
                // Showing the map again closes any open panel, so the map comes back without it.
                mapFragment.closeStationInfo();
            }
            fragment = mapFragment;
        } else if (tag.equals(RoutePlannerFragment.TAG)) {
            fragment = new RoutePlannerFragment();
        } else if (tag.equals("UserLoginFragment")) {
            fragment = new TaggedPlacesFragment();
        } else if (tag.equals("MoreMenuFragment")) {
            fragment = new MoreMenuFragment();
        } else if (tag.equals("AboutFragment")) {
            fragment = new AboutFragment();
        } else if (tag.equals("RoutePlannerResultFragment")) {
            fragment = new RoutePlannerResultFragment();
        } else {
            // Every drawer row's tag must be one of the tags above.
            throw new IllegalArgumentException("No screen for " + tag);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        // Allows state loss because a screen can be shown after the state is saved; a change made
        // then is not restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commitAllowingStateLoss();
        // Set after the commit; updateNavigation reads it to find the drawer row.
        attachedTag = tag;
        updateNavigation();
    }

    /** Marks the drawer item of the shown screen, if it has one. */
    public void updateNavigation() {
        // Before the drawer is set up, or for a tag with no row, the selection stays as it was.
        View item = drawerMenu == null ? null : drawerMenu.findViewWithTag(attachedTag);
        if (item != null) {
            setSelectedItem(item.getId());
        }
    }

    /** The toolbar shows the drawer button and the shown screen's menu. */
    public void updateToolbar() {
        setDrawerIndicatorEnabled(true);
        invalidateOptionsMenu();
    }

    /** Rebuilds the shown screen's views from current data. */
    public void refreshContent() {
        Fragment fragment = getAttachedFragment();
        if (fragment == null) {
            // With no attached screen, the map is rebuilt.
            fragment = mapFragment;
        }
        if (fragment != null && fragment.isAdded()) {
            // Two transactions: one that detaches and attaches at once leaves the view as it is.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Back slides an open station panel away before it leaves the app; the panel that a station
     * link opened closes as a swipe closes it, finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // Looked up only while the map is added, since a map that is not attached has no usable
        // child manager.
        Fragment panel = mapFragment == null || !mapFragment.isAdded() ? null : mapFragment.getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment");
        if (panel != null && AppState.finishOnClose) {
            ((StationInfoHoldFragment) panel).showMapFragment();
        } else if (panel != null) {
            ((StationInfoHoldFragment) panel).closeWithAnimation();
        } else {
            super.onBackPressed();
        }
    }

    public void navigate(NavActions action, Bundle args, Object unused) {
        // Other actions are ignored here.
        if (action == NavActions.PURCHASE_EXITS) {
            BillingHandler.getInstance().purchaseCarriageExits(this);
        }
    }
}
