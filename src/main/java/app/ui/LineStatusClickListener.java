/*
 * Each click opens the "linestatus" section through the static MoreMenuFragment.openSection,
 * passing the host fragment it was built with.
 */
package app.ui;

import android.view.View;

public class LineStatusClickListener implements View.OnClickListener {
    public final MoreMenuFragment host;

    public LineStatusClickListener(MoreMenuFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        MoreMenuFragment.openSection(this.host, "linestatus");
    }
}
