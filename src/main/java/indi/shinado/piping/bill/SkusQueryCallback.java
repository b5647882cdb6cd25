package indi.shinado.piping.bill;

import java.util.List;

/**
 * Receives the details of the products that billing was asked about.
 */
public interface SkusQueryCallback {
    void onSkusQueried(List<SkuItem> skuDetails);
}
