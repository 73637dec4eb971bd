/*
 * Error callback for the acceptOffer request: shows the server's message and code as a toast and
 * leaves the offer dialog open.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class OfferAcceptError extends DataRunnable {
    final OfferAcceptClick parent;

    OfferAcceptError(OfferAcceptClick parent) {
        this.parent = parent;
    }

    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
