/*
 * Binds each RouteSegment to an inflated or recycled row, filling the time, title, point of
 * interest, two asset images and an exits line. Only walk and ride rows (types 3 and 4) can show
 * exits: the carriage numbers when the user has carriage exits, or a buy prompt when exits are
 * allowed but not owned. The two public flags are read on every bind, so a change to them shows
 * only after the rows are bound again.
 */
package app.data.route;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import app.data.exits.CarriageExit;
import uk.co.teldera.parismetro.R;

/**
 * Shows the route's segments, with the alighting carriage for buyers of carriage exits.
 */
public class RouteSegmentAdapter extends ArrayAdapter<RouteSegment> {
    public final int layoutRes;
    public boolean carriageExitsAllowed;
    public boolean hasCarriageExits;

    public RouteSegmentAdapter(Context context, int layoutRes, ArrayList<RouteSegment> segments) {
        super(context, layoutRes, segments);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; every field below is set on each bind, so
        // nothing from a previous segment is left behind.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        RouteSegment s = getItem(position);
        ((TextView) v.findViewById(R.id.route_item_time)).setText(s.time);
        ((TextView) v.findViewById(R.id.route_item_title)).setText(s.title);
        setText(v.findViewById(R.id.route_item_poi), s.poiName);
        setImage(v.findViewById(R.id.segmentImage), s.segmentImage);
        setImage(v.findViewById(R.id.route_item_line_icon), s.lineIcon);
        // Left null, setText hides the exits view.
        String exits = null;
        if (s.type == 3 || s.type == 4) {
            if (hasCarriageExits && s.exits != null && !s.exits.exits.isEmpty()) {
                StringBuilder b = new StringBuilder();
                for (CarriageExit exit : s.exits.exits) {
                    // The separator is skipped only before the first entry, so exits in carriages
                    // 2 and 5 read as the carriage text with 2, a comma, then the carriage text
                    // with 5.
                    b.append(b.length() == 0 ? "" : ", ").append(getContext().getString(R.string.carriage)).append(' ').append(exit.carriageNumber);
                }
                exits = b.toString();
            } else if (carriageExitsAllowed && !hasCarriageExits) {
                exits = getContext().getString(R.string.buy_exits);
            }
        }
        setText(v.findViewById(R.id.route_item_exits), exits);
        return v;
    }

    static void setText(TextView view, String text) {
        view.setText(text);
        // Null text hides the view so it takes no space; any non-null text, even an empty one,
        // shows it.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** Images are asset paths. */
    void setImage(ImageView view, String assetPath) {
        // Cleared first so a recycled row never keeps the previous segment's image when the new
        // path is null or fails to load.
        view.setImageDrawable(null);
        if (assetPath != null) {
            try (InputStream in = getContext().getAssets().open(assetPath)) {
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                // A missing image leaves the view empty.
            }
        }
    }
}
