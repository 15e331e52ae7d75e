/* Stand-in for the billing library's answer to "is this bought" (see BillingConnector). */
package games.moisoni.google_iab.enums;

public enum PurchasedResult {
    YES,
    NO
}
