// Stand-in for the store's in-app billing bridge (result), written for this project, with only
// the members Shop calls.
package ir.vallaren.wow.billing;

public class BillingResult {
    private final boolean success;

    BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
