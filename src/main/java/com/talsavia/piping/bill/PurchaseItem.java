package com.talsavia.piping.bill;

/**
 * One bought product as billing reports it.
 */
public class PurchaseItem {

    /**
     * The product id as sold, the item's sku: kind, name and server id, e.g. "theme_dark_5023".
     */
    public String sku;

    /**
     * The same product by kind and server id only, e.g. "theme_5023".
     */
    public String skuId;

    public PurchaseItem(String sku) {
        this.sku = sku;
        int first = sku.indexOf('_');
        int last = sku.lastIndexOf('_');
        // Keeps the text before the first underscore and from the last one on: "theme_dark_5023"
        // gives "theme_5023"; with no underscore, the sku itself.
        this.skuId = first < 0 ? sku : sku.substring(0, first) + sku.substring(last);
    }

    /**
     * The item's server id, the number after the sku's last underscore.
     */
    public int getPurchaseId() {
        // Throws NumberFormatException when the part after the last underscore is not a number.
        return Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1));
    }
}
