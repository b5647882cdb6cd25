package indi.shinado.piping.downloadable;

/**
 * A store record with an sku and a price text.
 */
public interface Skuable {

    /**
     * The key that names this record in the store.
     */
    String getSku();

    /**
     * The price as text to show, not a number to compute with.
     */
    String pricing();
}
