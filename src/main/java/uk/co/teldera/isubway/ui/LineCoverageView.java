/*
 * Draws each entry of the public lines list as a filled blue disc with the line's code centred in
 * white, placed side by side from the left edge and sized from the view's height.
 */
package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * The lines that serve a station, drawn as numbered discs.
 */
public class LineCoverageView extends View {
    /**
     * Drawn in list order on the next draw; callers fill or replace it and then need the view
     * redrawn to see the change.
     */
    public ArrayList<Line> lines = new ArrayList<>();
    /** Whether branches of one line are drawn once each. */
    public boolean allowDuplicates;
    final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineCoverageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disc.setColor(0xFF003CA6);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Lines by number. */
    public class LineComparator implements Comparator<Line> {
        @Override
        public int compare(Line a, Line b) {
            // Sorts ascending by line number, and Integer.compare cannot overflow on large
            // differences the way a subtraction could.
            return Integer.compare(a.number, b.number);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        // The text size tracks the radius and is set again on each draw, so a change in height
        // also rescales the codes.
        text.setTextSize(r);
        for (int i = 0; i < lines.size(); i++) {
            // Each disc is 2r wide and the next begins half a radius later, so centres step by
            // 2.5r; with a height of 40 px, r is 20 and the centres fall at 20, 70 and 120.
            float cx = r + i * (2 * r + r / 2);
            canvas.drawCircle(cx, r, r, disc);
            // The baseline sits a third of a radius below the centre, so text of size r lands near
            // the middle of the disc.
            canvas.drawText(lines.get(i).code, cx, r + r / 3, text);
        }
    }
}
