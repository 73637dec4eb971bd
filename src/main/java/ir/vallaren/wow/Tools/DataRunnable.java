/*
 * Runnable whose run does nothing; it only carries a Response payload that callers set and read
 * back through its setter and getter.
 */
package ir.vallaren.wow.Tools;

import ir.vallaren.wow.Data.Response;

public class DataRunnable implements Runnable {
    Response payload;
    public void setPayload(Response payload) {
        this.payload = payload;
    }
    public Response getPayload() {
        return payload;
    }
    @Override
    public void run() {
    }
}
