package indi.shinado.piping.bill;

/**
 * A product's details as the store sells it.
 */
public class SkuItem {

    /**
     * The sku, e.g. "theme_dark_5023".
     */
    public String productId;

    /**
     * The item's server id, the number at the end of the sku.
     */
    public int sid;

    /**
     * The price text as the store shows it.
     */
    public String price;
}
