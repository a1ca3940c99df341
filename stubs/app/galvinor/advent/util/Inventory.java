/*
 * Stand-in for the in-app billing helper's inventory: the items owned and not yet consumed.
 */
package app.galvinor.advent.util;

import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
