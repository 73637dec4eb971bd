/*
 * Error callback bound to a CupEntry and a dialog; run passes the payload error's message and code
 * to UiUtils.showToast on the parent's main activity, then cancels the dialog.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class ProvincesLoadError extends DataRunnable {
    final Dialog dialog;
    final CupEntry parent;

    ProvincesLoadError(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Shows the server error and closes the dialog; nothing is retried.
     */
    public void run() {
        UiUtils.showToast(this.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
        this.dialog.cancel();
    }
}
