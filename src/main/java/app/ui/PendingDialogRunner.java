package app.ui;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

/** Shows any pending dialog. */
public final class PendingDialogRunner implements Runnable {

    public final RoutePlannerFragment host;

    @Override
    public final void run() {
        RoutePlannerFragment fragment = host;
        Bundle message = fragment.pendingMessage;
        // Both "mxd_title" and "mxd_body" must be present; a message missing either is left in
        // place and never shown.
        if (message != null && message.getString("mxd_title") != null && fragment.pendingMessage.getString("mxd_body") != null) {
            String title = fragment.pendingMessage.getString("mxd_title");
            String body = fragment.pendingMessage.getString("mxd_body");
            if (fragment.getActivity() != null) {
                Utils.getDialogBuilder(fragment.getActivity(), title, body).create().show();
            }
            // Cleared even when no activity is attached, so a message that arrives while detached
            // is dropped rather than shown later.
            fragment.pendingMessage = null;
        }
    }

    public PendingDialogRunner(RoutePlannerFragment host) {
        this.host = host;
    }
}
