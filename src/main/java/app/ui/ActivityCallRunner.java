/*
 * Runnable that has the owning fragment's home activity refresh its content; it skips the refresh
 * when there is no activity and prints any exception from it instead of passing it on.
 */
package app.ui;

/** Refreshes the home activity, logging any failure. */
public class ActivityCallRunner implements Runnable {

    public final StationInfoHoldFragment owner;

    public ActivityCallRunner(StationInfoHoldFragment f) {
        this.owner = f;
    }

    @Override
    public void run() {
        try {
            if (owner.getHomeActivity() != null) {
                owner.getHomeActivity().refreshContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
