/*
 * Wraps a BillingConnector for the single product PRODUCT_ID. The constructor connects, and the
 * listener callbacks fill skuDetail and purchaseInfo and forward events through ICallback. Premium
 * status comes from the connector's purchase check on skuDetail. A boolean in shared preferences
 * serves as an offline fallback: setPremiumVersion sets it and consumption clears it. Because
 * isPurchased needs skuDetail, nothing reads as purchased until onProductsFetched has delivered
 * the product.
 */
package it.torlefen.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import it.torlefen.util.MyUtility;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class BillingManager {

    private static final String LICENSE_KEY =
            "YOUR_LICENSE_KEY";
    /**
     * Read once by initBilling at connect time, and again on every listener event and purchase, so
     * a change after construction affects only the latter.
     */
    public static String PRODUCT_ID = "test_product";
    private static final String TAG = "BillingManager";
    private final WeakReference<Activity> wActivity;
    private final ICallback callback;
    private final SharedPreferences prefs;

    SkuInfo skuDetail = null;
    PurchaseInfo purchaseInfo = null;

    private BillingConnector bc;

    BillingEventListener bListener = new BillingEventListener() {

        @Override
        public void onProductsFetched(List<SkuInfo> list) {
            for (SkuInfo skuInfo : list) {
                if (skuInfo.getSku().equals(PRODUCT_ID)) {
                    skuDetail = skuInfo;
                }
            }
            // Fires even when PRODUCT_ID was not in the list; getPrice then returns "" and
            // isPurchased returns false.
            callback.onBillingInitialized();
        }

        @Override
        public void onPurchasedProductsFetched(List<PurchaseInfo> purchasedProducts) {
            for (PurchaseInfo oPurchaseInfo : purchasedProducts) {
                if (oPurchaseInfo.getSku().equals(PRODUCT_ID)) {
                    purchaseInfo = oPurchaseInfo;
                    // setPremiumVersion stores the flag only if isPurchased succeeds, which needs
                    // skuDetail; if purchases arrive before products, nothing is stored here.
                    setPremiumVersion();
                }
            }
        }

        @Override
        public void onProductsPurchased(List<PurchaseInfo> purchases) {
            for (PurchaseInfo oPurchaseInfo : purchases) {
                if (oPurchaseInfo.getSku().equals(PRODUCT_ID)) {
                    purchaseInfo = oPurchaseInfo;
                    setPremiumVersion();
                    callback.onProductPurchased();
                }
            }
        }

        @Override
        public void onPurchaseAcknowledged(PurchaseInfo purchase) {
            purchaseInfo = purchase;
            setPremiumVersion();
        }

        @Override
        public void onPurchaseConsumed(PurchaseInfo purchase) {
            purchaseInfo = null;
            // Clearing the offline flag keeps a later offline isPremium check from reporting
            // premium.
            prefs.edit().putBoolean("SharedPreferences.PREF_PREMIUM", false).apply();
        }

        @Override
        public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
            Log.e(TAG, "onBillingError: " + response.getDebugMessage());
        }
    };

    public BillingManager(final Activity activity, ICallback callback) {
        wActivity = new WeakReference<>(activity);
        prefs = activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Activity.MODE_PRIVATE);
        this.callback = callback;
        initBilling(activity);
    }

    private void initBilling(final Activity activity) {
        bc = new BillingConnector(activity, LICENSE_KEY).setBillingEventListener(bListener);
        bc
                .setConsumableIds(Collections.singletonList(PRODUCT_ID))
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();
    }


    /**
     * With forceNetworkCheck false the device counts as connected, so only the live check decides.
     * The stored flag is consulted only when a forced check finds no connection; for example,
     * offline after an earlier purchase, the flag alone returns true.
     */
    public boolean isPremium(boolean forceNetworkCheck) {
        boolean connected = true;
        if (forceNetworkCheck) {
            connected = MyUtility.isConnectedOrConnecting(wActivity.get());
        }
        if (!connected) {
            Log.d(TAG, "NO CONNECTION");
            return isPurchased() || prefs.getBoolean("SharedPreferences.PREF_PREMIUM", false);
        }
        return isPurchased();
    }

    public void setPremiumVersion() {
        if (isPurchased()) {
            prefs.edit().putBoolean("SharedPreferences.PREF_PREMIUM", true).apply();
            callback.isPremium();
        }
    }

    /**
     * Returns "" until onProductsFetched has found PRODUCT_ID.
     */
    public String getPrice() {
        return skuDetail != null
                ? skuDetail.getPrice()
                : "";
    }

    public boolean isPurchased() {
        return skuDetail != null
                && bc != null
                && bc.isPurchased(skuDetail).equals(PurchasedResult.YES);
    }

    public void purchase() {
        // When the connector is not ready this does nothing and no callback fires.
        if (bc.isReady()) {
            bc.purchase(wActivity.get(), PRODUCT_ID);
        }
    }

    public void consumePurchase() {
        if (purchaseInfo != null) {
            bc.consumePurchase(purchaseInfo);
        }
        // The flag is cleared even when no purchaseInfo is held and nothing is consumed.
        prefs.edit().putBoolean("SharedPreferences.PREF_PREMIUM", false).apply();
    }

    public interface ICallback {
        void isPremium();

        void onProductPurchased();

        void onBillingInitialized();
    }

}
