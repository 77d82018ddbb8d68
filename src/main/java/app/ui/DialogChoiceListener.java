/*
 * Passes the index of each dialog option that is clicked to its owning RoutePlannerFragment's
 * onDialogOptionSelected, and ignores the dialog argument.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final RoutePlannerFragment owner;

    public DialogChoiceListener(RoutePlannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.onDialogOptionSelected(i);
    }
}
