/*
 * Success callback for rejectOffer: cancels the current offer dialog, then hands the response to
 * Solver.showTaskDialog, which can show the next offer.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class OfferRejected extends DataRunnable {
    final OfferRejectClick parent;

    OfferRejected(OfferRejectClick parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.dialog.cancel();
        this.parent.parent.showTaskDialog(getPayload());
    }
}
