/*
 * Builds and shows a dialog with the given title and body over the owning panel's activity when
 * run; the title and body are fixed at construction.
 */
package app.ui;

import uk.co.teldera.isubway.utils.Utils;

/**
 * Shows a prompt over the station panel.
 */
public class ShowAlertRunnable implements Runnable {
    public final StationInfoHoldFragment owner;
    public final String title;
    public final String body;

    public ShowAlertRunnable(StationInfoHoldFragment owner, String title, String body) {
        this.owner = owner;
        this.title = title;
        this.body = body;
    }

    @Override
    public void run() {
        // A fragment detached before this runs has no activity, so the dialog is skipped rather
        // than built on a null context.
        if (owner.getActivity() != null) {
            Utils.getDialogBuilder(owner.getActivity(), title, body).create().show();
        }
    }
}
