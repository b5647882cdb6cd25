package indi.shinado.piping.downloadable;

/**
 * An item sold in the store under its sku.
 */
public interface Payable {

    boolean isFree();

    /**
     * Identifies the item to the store's billing.
     */
    String getSku();

    /**
     * Called once the store has confirmed that the item was bought.
     */
    void purchase();

    int getServerId();
}
