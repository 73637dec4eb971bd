/*
 * Failure callback that keeps a CupEntry and a dialog; when run, it cancels that dialog without
 * showing any message.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;

class ProvincesLoadFailure extends DataRunnable {
    final Dialog dialog;
    final CupEntry parent;

    ProvincesLoadFailure(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog and ignores the response payload.
     */
    public void run() {
        this.dialog.cancel();
    }
}
