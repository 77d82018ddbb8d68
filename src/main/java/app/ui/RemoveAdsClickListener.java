/*
 * Each click asks the shared BillingHandler to consume the "remove_ads" product asynchronously.
 * One stateless instance serves every view.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class RemoveAdsClickListener implements View.OnClickListener {
    public static final RemoveAdsClickListener instance = new RemoveAdsClickListener();

    @Override
    public final void onClick(View view) {
        BillingHandler.getInstance().billing.consumeSkuAsync("remove_ads");
    }
}
