package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import analytics.Analytics;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.parismetro.R;

/**
 * Extend this base class to get standard Drawer functionality.
 */
abstract public class DrawerActivity extends f.b.c.i_2 {
    public Toolbar toolbar;
    public MXDrawerLayout drawerMenu;
    public DrawerLayout drawerLayout;
    public f.b.c.b drawerToggle;
    public int selectedItem = R.id.drawer_map;
    public boolean drawerEnabled;
    public String attachedTag;

    public void closeDrawer() {
        if (drawerEnabled) {
            DrawerLayout layout = drawerLayout;
            if (layout != null) {
                layout.c(false);
            }
        }
    }

    public void setDrawerIndicatorEnabled(boolean drawerIndicatorEnabled) {
        f.b.c.b toggle = drawerToggle;
        // Nothing happens when the requested state already matches the toggle's flag, so repeated
        // calls are cheap.
        if (toggle != null && drawerIndicatorEnabled != toggle.f) {
            if (drawerIndicatorEnabled) {
                // Gravity 8388611 is START; the icon's description depends on whether the start
                // drawer is currently open.
                toggle.e(toggle.c, toggle.b.m(8388611) ? toggle.h : toggle.g_3);
            } else {
                toggle.e(toggle.e, 0);
            }
            // The flag is updated only after the icon change, so the comparison above always
            // reflects what is shown.
            toggle.f = drawerIndicatorEnabled;
        }
    }

    /**
     * Restores the selected drawer item and the attached fragment tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key yields 0, which replaces the map default only when a saved state
            // exists.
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
        f.b.c.b toggle = drawerToggle;
        // The home button opens or closes the drawer only while the indicator is enabled;
        // otherwise it falls through to normal up handling.
        if (toggle != null && item != null && item.getItemId() == android.R.id.home && toggle.f) {
            toggle.g();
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
        f.b.c.b toggle = drawerToggle;
        if (toggle != null) {
            // Syncs the toggle's position to the drawer's real state after restore: 1.0 means the
            // start drawer is open, 0.0 closed.
            if (toggle.b.m(8388611)) {
                toggle.f(1.0F);
            } else {
                toggle.f(0.0F);
            }
            if (toggle.f) {
                toggle.e(toggle.c, toggle.b.m(8388611) ? toggle.h : toggle.g_3);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Analytics.isEnabled()) {
            FirebaseAnalytics firebase = Analytics.firebaseAnalytics;
            if (firebase != null) {
                firebase.setCurrentScreen(this, "Menu", "Menu");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected-item", selectedItem);
        outState.putString("attached-tag", attachedTag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onActivityStart(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("Screen", getScreenName());
        // Orientation value 1 is portrait; any other value, including undefined, is reported as
        // landscape.
        params.put("Orientation Change", getResources().getConfiguration().orientation == 1 ? "PORTRAIT" : "LANDSCAPE");
        Analytics.logEventWithParams("Orientation Change", params);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public abstract String getScreenName();

    public Fragment getAttachedFragment() {
        // Looks up by the last saved tag; returns null if the tag is null or no fragment carries
        // it.
        return getSupportFragmentManager().c(attachedTag);
    }

    public void hideRedDot() {
        // Visibility 8 is GONE, so the badge takes no layout space.
        findViewById(R.id.red_dot_badge).setVisibility(8);
    }

    public void setupDrawer(int resourceId) {
        drawerEnabled = true;
        // Must run before any findViewById below, since every view looked up here comes from this
        // layout.
        super.setContentView(R.layout.activity_drawer_layout);
        (toolbar = (Toolbar) findViewById(R.id.toolbar)).bringToFront();
        resetRedDotBadge();
        // The toolbar becomes the action bar before f() is used further down, so f() can return
        // it.
        j(toolbar);
        ViewStub stub = (ViewStub) findViewById(R.id.layout_content_holder);
        stub.setLayoutResource(resourceId);
        // The subclass content is inflated into the stub, so resourceId's views exist only after
        // this call.
        stub.inflate();
        (drawerMenu = (MXDrawerLayout) findViewById(R.id.left_drawer)).setupMenu(R.xml.drawer_items, selectedItem);
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerLayout = layout;
        if (layout != null) {
            Context context = layout.getContext();
            Object compatState = f.j.c.a.a;
            context.getDrawable(R.drawable.drawer_shadow);
            if (f() != null) {
                f().q(true);
                f().m(true);
            }
            DrawerToggle toggle = new DrawerToggle(this, this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close);
            drawerToggle = toggle;
            // Register the toggle as a drawer listener.
            DrawerLayout drawer = this.drawerLayout;
            // The listener list is created lazily, so it may be null until the first listener is
            // added.
            if (drawer.t == null) {
                drawer.t = new ArrayList<>();
            }
            drawer.t.add(toggle);
        }
    }

    public void setSelectedItem(int newSelection) {
        MXDrawerLayout menu = this.drawerMenu;
        if (menu != null) {
            menu.setSelectedMenuItem(newSelection);
        }
        // Stored even when the menu is not built yet, so setupDrawer can apply it later.
        this.selectedItem = newSelection;
    }

    @Override
    public void setTitle(CharSequence t) {
        super.setTitle(t);
        Toolbar bar = this.toolbar;
        if (bar != null) {
            bar.setTitle(t);
        }
    }

    public void resetRedDotBadge() {
        View view = findViewById(R.id.red_dot_badge);
        if (view != null) {
            view.bringToFront();
            view.setVisibility(8);
        }
    }

}
