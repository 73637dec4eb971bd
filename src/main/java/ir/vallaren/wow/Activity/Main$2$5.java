package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

class Main$2$5 implements View.OnClickListener {
    final Dialog dialog;
    final Main$2 parent;

    Main$2$5(Main$2 q, Dialog dialog) {
        this.parent = q;
        this.dialog = dialog;
    }

    /**
     * Close only cancels the dialog; no request is sent for the offer.
     */
    public void onClick(View view) {
        this.dialog.cancel();
    }
}
