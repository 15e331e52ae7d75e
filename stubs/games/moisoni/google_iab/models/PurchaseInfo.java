/* Stand-in for the billing library's purchase record (see BillingConnector). */
package games.moisoni.google_iab.models;

public class PurchaseInfo {

    private final String sku;

    public PurchaseInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
