package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The station panel's frame; its layout changes slide.
 */
public class SlidingRelativeLayout extends RelativeLayout {
    /**
     * This is the (Context, AttributeSet) constructor that inflation from XML calls.
     */
    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
