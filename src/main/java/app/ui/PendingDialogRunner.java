/*
 * Runnable that shows the route planner's pending message as a dialog when it holds both an
 * mxd_title and an mxd_body string, then clears it; a message missing either one stays pending.
 */
package app.ui;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

/** Shows any pending dialog. */
public final class PendingDialogRunner implements Runnable {

    public final RoutePlannerFragment host;

    @Override
    public final void run() {
        Bundle message = host.pendingMessage;
        if (message != null && message.getString("mxd_title") != null && message.getString("mxd_body") != null) {
            String title = message.getString("mxd_title");
            String body = message.getString("mxd_body");
            // If the fragment is detached the dialog is skipped, yet the message is still cleared
            // and will not be shown later.
            if (host.getActivity() != null) {
                Utils.getDialogBuilder(host.getActivity(), title, body).create().show();
            }
            host.pendingMessage = null;
        }
    }

    public PendingDialogRunner(RoutePlannerFragment host) {
        this.host = host;
    }
}
