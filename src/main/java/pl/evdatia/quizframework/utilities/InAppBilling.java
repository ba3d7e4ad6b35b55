package pl.evdatia.quizframework.utilities;

/**
 * Platform hook for in-app purchases, implemented per backend.
 */
public interface InAppBilling {

    /**
     * Returns the product's price as display text.
     */
    String getItemPrice(String productId);

    void purchaseItem(String productId);
}
