package pl.evdatia.quizframework.stubs;

import pl.evdatia.quizframework.utilities.InAppBilling;

/**
 * Stand-in for the platform's billing service, which is not rebuilt here. It always answers
 * unpaid: it knows no store price and completes no purchase; it prints each call.
 */
public class StubInAppBilling implements InAppBilling {

    @Override
    public String getItemPrice(String productId) {
        System.out.println("InAppBilling stand-in: getItemPrice(" + productId + ") -> no store price");
        return "-";
    }

    @Override
    public void purchaseItem(String productId) {
        System.out.println("InAppBilling stand-in: purchaseItem(" + productId + ") -> not purchased");
    }
}
