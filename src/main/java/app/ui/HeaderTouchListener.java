package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the panel header's touches to the panel's gesture detector.
 */
public class HeaderTouchListener implements View.OnTouchListener {
    public final StationInfoHoldFragment owner;

    public HeaderTouchListener(StationInfoHoldFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns what the detector returns, so touches it does not consume reach the header's own
        // handling.
        return owner.gestureDetector.onTouchEvent(event);
    }
}
