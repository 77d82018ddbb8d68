/*
 * Static helpers that read a screen title, display density, colours and drawables through the
 * application context, plus a builder for a plain dialog with an OK button. The tinting helper
 * goes through getIcon to load its drawable.
 */
package uk.co.teldera.isubway.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.MXApplication;
import uk.co.teldera.parismetro.R;

/**
 * Small helpers that reach resources through the application context.
 */
public final class Utils {

    /** The screen title at the given index of the titles array. */
    public static String getTitle(int index) {
        // The index must lie inside the titles array, or the array access throws
        // ArrayIndexOutOfBoundsException.
        return MXApplication.getContext().getResources().getStringArray(R.array.titles)[index];
    }

    public static AlertDialog.Builder getDialogBuilder(Context context, String title, String body) {
        // A null listener on the positive button means OK only dismisses the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(body).setPositiveButton(android.R.string.ok, null);
    }

    public static float dpToPx(float dp) {
        // Converts using the screen's density factor; at a density of 2.0, 16 dp becomes 32 px.
        return dp * MXApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public static Drawable tintedDrawable(int drawableRes, int colorRes) {
        Context c = MXApplication.getContext();
        // mutate gives this drawable its own state, so setting the tint does not recolour other
        // drawables loaded from the same resource.
        Drawable d = DrawableCompat.wrap(getIcon(drawableRes)).mutate();
        DrawableCompat.setTint(d, ContextCompat.getColor(c, colorRes));
        return d;
    }

    public static Drawable getIcon(int drawableRes) {
        return ContextCompat.getDrawable(MXApplication.getContext(), drawableRes);
    }
}
