package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.data.AccessManager;
import uk.co.teldera.parismetro.R;

/**
 * Offers the panel's station options: tag it as home or work, or sign in.
 */
public class MoreOptionsClickListener implements View.OnClickListener {
    public final StationInfoHoldFragment owner;

    public MoreOptionsClickListener(StationInfoHoldFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String[] options = {owner.getString(R.string.station_options_home), owner.getString(R.string.station_options_work), owner.getString(R.string.station_options_sign_in)};
        // which is the position in options: 0 home, 1 work, 2 sign in.
        new AlertDialog.Builder(owner.requireContext()).setItems(options, (dialog, which) -> onOptionSelected(which)).show();
    }

    /** 0 home, 1 work: the place is saved, its icon drawn and the prompt shown; 2 sign in. */
    public void onOptionSelected(int which) {
        if (which == 2) {
            // The panel's onActivityResult is called directly, with the action's code in the
            // result-code position and no Intent.
            owner.onActivityResult(0, owner.getResources().getInteger(R.integer.ACTIVITY_REQUEST_USER_LOGIN), null);
            return;
        }
        String tag = which == 0 ? "home" : "work";
        // The tag is saved before the panel is told, so the panel's handling sees it stored.
        AccessManager.getInstance().tagPlace(tag, owner.searchableLocation);
        owner.onActivityResult(0, 3434, null);
        // Runs after 3434. The extra carries the tag, "home" or "work".
        owner.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("ShowAlertDialog", tag));
    }
}
