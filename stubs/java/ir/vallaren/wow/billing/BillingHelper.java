// Stand-in for the store's in-app billing bridge, written for this project, with only the members
// Shop calls. Setup succeeds; every purchase is answered UNPAID (not success, no Purchase), so
// nothing is ever bought. The only way to get a paid answer is a test's own call to
// answerPaidForTest(token), which makes the next launchPurchaseFlow succeed once; consumed()
// lists what consume() recorded.
package ir.vallaren.wow.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static String paidTokenForTest;
    private static final List<Purchase> consumed = new ArrayList<>();

    public interface QueryListener {
        void onFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Activity activity, String key) {
    }

    public void startSetup(QueryListener listener) {
        listener.onFinished(new BillingResult(true));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String payload) {
        String token;
        synchronized (BillingHelper.class) {
            token = paidTokenForTest;
            paidTokenForTest = null;
        }
        if (token != null) {
            listener.onPurchaseFinished(new BillingResult(true), new Purchase(sku, payload, token));
        } else {
            listener.onPurchaseFinished(new BillingResult(false), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(Purchase purchase, ConsumeListener listener) {
        synchronized (BillingHelper.class) {
            consumed.add(purchase);
        }
        if (listener != null) listener.onConsumeFinished(purchase, new BillingResult(true));
    }

    /** For tests only: the next launchPurchaseFlow answers paid with this token. */
    public static synchronized void answerPaidForTest(String token) {
        paidTokenForTest = token;
    }

    public static synchronized List<Purchase> consumed() {
        return new ArrayList<>(consumed);
    }
}
