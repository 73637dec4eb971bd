/*
 * Close button of the offer dialog: cancels it without sending any request, so the offer is
 * neither accepted nor rejected.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

class OfferCloseClick implements View.OnClickListener {
    final Dialog dialog;
    final Solver parent;

    OfferCloseClick(Solver parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.cancel();
    }
}
