/*
 * Success callback for acceptOffer: cancels the offer dialog, then hands the response to
 * Solver.showTaskDialog, which may open a new dialog or start Solve.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class OfferAccepted extends DataRunnable {
    final OfferAcceptClick parent;

    OfferAccepted(OfferAcceptClick parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.dialog.cancel();
        this.parent.parent.showTaskDialog(getPayload());
    }
}
