/*
 * A lazily created singleton that holds one StoreBilling client and wraps the carriage exits
 * product: checking whether it is owned and launching its purchase.
 */
package uk.co.teldera.isubway.iap;

import android.app.Activity;

import store.StoreBilling;

/**
 * The app's in-app purchases, through the app store's billing client.
 */
public final class BillingHandler {
    public static final String CARRIAGE_EXITS = "carriage_exits";
    /**
     * Made on the first getInstance call; synchronized, so concurrent first calls share one
     * instance.
     */
    static BillingHandler instance;
    public final StoreBilling billing = new StoreBilling();

    public static synchronized BillingHandler getInstance() {
        if (instance == null) {
            instance = new BillingHandler();
        }
        return instance;
    }

    public boolean hasCarriageExits() {
        // Ownership is looked up by the product id alone.
        return billing.isOwned(CARRIAGE_EXITS);
    }

    public void purchaseCarriageExits(Activity activity) {
        billing.launchPurchase(activity, CARRIAGE_EXITS);
    }
}
