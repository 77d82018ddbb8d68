/*
 * Builds the drawer's rows from an XML menu resource, one TextView per item element, with its id,
 * title and tag taken from the item's android attributes. Clicking a row asks the hosting
 * HomeActivity to show the screen named by the row's tag, then closes the drawer.
 * setSelectedMenuItem highlights one row by id. closeMenu animates unless closeImmediately is set,
 * and clears that flag after each use.
 */
package uk.co.teldera.isubway.drawer;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.xmlpull.v1.XmlPullParser;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.parismetro.R;

/**
 * The drawer's menu: one row per item of an XML menu; a row's tag is its screen's fragment tag.
 */
public class MXDrawerLayout extends LinearLayout {
    /**
     * The namespace used to read android:id, android:title and android:tag from the menu XML.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** The next closeMenu closes without animation. */
    public boolean closeImmediately;

    public MXDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupMenu(int xmlRes, int selectedItemId) {
        // Starting empty means a second setupMenu replaces the rows instead of appending to them.
        removeAllViews();
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Every parse event is visited, so items nested inside other elements still make
                // rows, and non-item tags make none.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    TextView row = new TextView(getContext());
                    // An item without android:id gets View.NO_ID.
                    row.setId(parser.getAttributeResourceValue(ANDROID, "id", View.NO_ID));
                    // A missing android:title gives 0, and setText(0) fails; like any error in
                    // this block, that ends in the IllegalStateException below.
                    row.setText(parser.getAttributeResourceValue(ANDROID, "title", 0));
                    // The raw attribute string, or null if it is absent; a click passes it to
                    // showFragment as the screen tag.
                    row.setTag(parser.getAttributeValue(ANDROID, "tag"));
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    // A 48 dp minimum converted to pixels; at density 2.0 that is 96 px.
                    row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                    row.setPadding(32, 0, 32, 0);
                    row.setTextColor(0xFF212121);
                    // The cast requires the drawer's context to be a HomeActivity.
                    row.setOnClickListener(v -> {
                        ((HomeActivity) getContext()).showFragment((String) v.getTag(), null, null);
                        closeMenu();
                    });
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception e) {
            // Any parse or resource error is rethrown unchecked, with the cause attached.
            throw new IllegalStateException("Drawer menu unreadable", e);
        }
        // The selection is applied after all rows exist, so the matching row can be found.
        setSelectedMenuItem(selectedItemId);
    }

    /** Marks the row with the id, and only it, as selected. */
    public void setSelectedMenuItem(int itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Every row is reset, so the previous selection loses its highlight; if no id matches,
            // no row is highlighted.
            row.setSelected(row.getId() == itemId);
            row.setBackgroundColor(row.isSelected() ? getResources().getColor(R.color.selected_item, null) : Color.TRANSPARENT);
        }
    }

    public void closeMenu() {
        // Closes only when the direct parent is a DrawerLayout; otherwise only the flag is
        // cleared.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this, !closeImmediately);
        }
        // One-shot: only the close right after the flag is set skips the animation.
        closeImmediately = false;
    }
}
