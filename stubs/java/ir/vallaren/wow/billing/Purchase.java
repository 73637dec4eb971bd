// Stand-in for the store's in-app billing bridge (purchase), written for this project, with only
// the members Shop calls.
package ir.vallaren.wow.billing;

public class Purchase {
    private final String sku;
    private final String payload;
    private final String token;

    public Purchase(String sku, String payload, String token) {
        this.sku = sku;
        this.payload = payload;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    public String getToken() {
        return token;
    }
}
