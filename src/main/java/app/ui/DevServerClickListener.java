/*
 * Click handler that switches BaseUrlHelper.currentType to DEVELOPMENT and confirms with a short
 * toast; the change is process-wide because it writes a static field.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import app.util.AppLogger;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/** Activates Dev Servers. */
public final class DevServerClickListener implements View.OnClickListener {

    public final AboutFragment fragment;

    @Override
    public final void onClick(View v) {
        AppLogger.info("AboutFragment", "User clicked to set Dev");
        BaseUrlHelper.currentType = BaseUrlHelper.BaseUrlType.DEVELOPMENT;
        Toast.makeText(fragment.getActivity(), "Dev Server Activated", Toast.LENGTH_SHORT).show();
    }

    public DevServerClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }
}
