/* Stand-in for the billing library's product record (see BillingConnector). */
package games.moisoni.google_iab.models;

public class SkuInfo {

    private final String sku;
    private final String price;

    public SkuInfo(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
