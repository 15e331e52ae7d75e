/*
 * Stand-in for the in-app billing library (no store can be had here). It connects at once, finds no
 * product and no purchase, answers NO to every purchase question and refuses every purchase with a
 * billing error: the user always stays unpaid.
 */
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

public class BillingConnector {

    private BillingEventListener listener;
    private boolean ready;

    public BillingConnector(Context context, String licenseKey) {
    }

    public BillingConnector setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingConnector setConsumableIds(List<String> consumableIds) {
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector autoConsume() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector connect() {
        ready = true;
        // Like a store connection, the answers come later on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onProductsFetched(Collections.<SkuInfo>emptyList());
                listener.onPurchasedProductsFetched(Collections.<PurchaseInfo>emptyList());
            }
        });
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public PurchasedResult isPurchased(SkuInfo skuInfo) {
        return PurchasedResult.NO;
    }

    public void purchase(Activity activity, String productId) {
        if (listener != null) {
            listener.onBillingError(this, new BillingResponse("billing unavailable: " + productId + " cannot be bought"));
        }
    }

    public void consumePurchase(PurchaseInfo purchaseInfo) {
    }
}
