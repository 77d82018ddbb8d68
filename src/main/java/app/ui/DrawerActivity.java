/*
 * Abstract activity base that builds a layout with a toolbar, a left navigation drawer and a
 * content area, and keeps the selected drawer item and the attached fragment's tag across
 * recreation. Subclasses call setupDrawer with their content layout; it creates the views and the
 * toggle that the close, menu-item and post-create helpers rely on. Those helpers skip the drawer
 * work while the layout or toggle is null. Lifecycle hooks report the screen name and orientation
 * to analytics on start and, when analytics is enabled, the current screen on resume.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import analytics.Analytics;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.parismetro.R;

/**
 * Extend this base class to get standard Drawer functionality.
 */
abstract public class DrawerActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public MXDrawerLayout drawerMenu;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Defaults to the map entry; it is restored from saved state in onCreate and passed to the
     * drawer menu in setupDrawer.
     */
    public int selectedItem = R.id.drawer_map;
    public boolean drawerEnabled;
    /**
     * Tag of the fragment last recorded as showing; getAttachedFragment looks the fragment up by
     * this tag.
     */
    public String attachedTag;

    public void closeDrawer() {
        // drawerEnabled is set only by setupDrawer, so before that runs this does nothing.
        if (drawerEnabled) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }
    }

    public void setDrawerIndicatorEnabled(boolean drawerIndicatorEnabled) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);
        }
    }

    /**
     * Restores the selected drawer item and the attached fragment tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the field defaults stay; after recreation the values written by
        // onSaveInstanceState replace them, and getInt gives 0 if the key is absent.
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt("selected-item");
            attachedTag = savedInstanceState.getString("attached-tag");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so a home tap opens or closes the drawer
        // before the default handling runs.
        if (drawerToggle != null && item != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Update toggle states.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Syncs the toggle's position to the drawer's real state after restore.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Analytics.isEnabled()) {
            Analytics.firebaseAnalytics.setCurrentScreen(this, "Menu", "Menu");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("selected-item", selectedItem);
        outState.putString("attached-tag", attachedTag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onActivityStart(this);
        HashMap<String, String> params = new HashMap<>();
        // getScreenName comes from the subclass and is sent with every start event.
        params.put("Screen", getScreenName());
        // Any orientation other than portrait, including undefined, is reported as landscape.
        params.put("Orientation Change", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE");
        Analytics.logEvent("Orientation Change", params);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public abstract String getScreenName();

    public Fragment getAttachedFragment() {
        return getSupportFragmentManager().findFragmentByTag(attachedTag);
    }

    public void hideRedDot() {
        // Unlike resetRedDotBadge, this assumes the badge view exists in the current layout.
        findViewById(R.id.red_dot_badge).setVisibility(View.GONE);
    }

    /**
     * Must run before the drawer fields are used: it replaces the content view with the drawer
     * layout, so an earlier setContentView is discarded, then inflates resourceId into the content
     * stub.
     */
    public void setupDrawer(int resourceId) {
        drawerEnabled = true;
        super.setContentView(R.layout.activity_drawer_layout);
        (toolbar = (Toolbar) findViewById(R.id.toolbar)).bringToFront();
        // Runs after the drawer layout is set so the badge view can be found.
        resetRedDotBadge();
        // The toolbar becomes the action bar before getSupportActionBar() is used further down, so
        // it can return it.
        setSupportActionBar(toolbar);
        ViewStub stub = (ViewStub) findViewById(R.id.layout_content_holder);
        stub.setLayoutResource(resourceId);
        stub.inflate();
        (drawerMenu = (MXDrawerLayout) findViewById(R.id.left_drawer)).setupMenu(R.xml.drawer_items, selectedItem);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Without a drawer layout no toggle is created, leaving drawerToggle null and the
        // toggle-dependent methods inactive.
        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            drawerToggle = new DrawerToggle(this, this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close);
            // Register the toggle as a drawer listener.
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * Updates the menu only when it exists but always stores the value, so a selection made before
     * setupDrawer is applied when the menu is built.
     */
    public void setSelectedItem(int newSelection) {
        if (drawerMenu != null) {
            drawerMenu.setSelectedMenuItem(newSelection);
        }
        this.selectedItem = newSelection;
    }

    /**
     * Keeps the toolbar title in step with the activity title once the toolbar exists.
     */
    @Override
    public void setTitle(CharSequence t) {
        super.setTitle(t);
        if (toolbar != null) {
            toolbar.setTitle(t);
        }
    }

    public void resetRedDotBadge() {
        // Does nothing when the current layout has no badge view.
        View view = findViewById(R.id.red_dot_badge);
        if (view != null) {
            view.bringToFront();
            view.setVisibility(View.GONE);
        }
    }

}
