/*
 * Extends the drawer toggle so that opening or closing the drawer calls invalidateOptionsMenu on
 * the owning DrawerActivity, which rebuilds the menu for the new drawer state.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The toolbar's drawer button; it refreshes the activity's menu as the drawer opens and closes.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    public final DrawerActivity owner;

    public DrawerToggle(DrawerActivity owner, Activity activity, DrawerLayout drawerLayout, int openDescRes, int closeDescRes) {
        super(activity, drawerLayout, openDescRes, closeDescRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The super call keeps the toggle's own open handling, and the menu refresh comes after
        // it.
        super.onDrawerOpened(drawerView);
        owner.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        owner.invalidateOptionsMenu();
    }
}
