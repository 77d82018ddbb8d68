package store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the app store's billing client, which cannot run here. It answers unpaid:
 * nothing is owned unless a test's own call to markOwned says so; a purchase request is
 * recorded and never completes.
 */
public class StoreBilling {
    final Set<String> owned = new HashSet<>();
    public final List<String> purchaseRequests = new ArrayList<>();

    public boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /** For tests only: the store reports the product as bought. */
    public void markOwned(String sku) {
        owned.add(sku);
    }

    public void launchPurchase(Activity activity, String sku) {
        purchaseRequests.add(sku);
    }

    /** Consumes an owned product on the main thread, so that it can be bought again. */
    public void consumeSkuAsync(String sku) {
        new Handler(Looper.getMainLooper()).post(() -> owned.remove(sku));
    }
}
