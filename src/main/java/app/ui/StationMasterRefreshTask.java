/*
 * When run, marks the owner's request as a "stationmaster" request and sends it as a GET to the
 * backend's stationmaster URL.
 */
package app.ui;

import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Sends the panel's station master request to the backend.
 */
public class StationMasterRefreshTask implements Runnable {
    public final StationInfoHoldFragment owner;

    public StationMasterRefreshTask(StationInfoHoldFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing while the owner has no request object.
        if (owner.request != null) {
            owner.request.requestType = "stationmaster";
            owner.request.send("GET", BaseUrlHelper.getBaseUrl() + "stationmaster", null);
        }
    }
}
