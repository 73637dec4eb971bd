package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class Main$4$7 extends DataRunnable {
    final Dialog dialog;
    final Main$4 parent;

    Main$4$7(Main$4 main$4, Dialog dialog) {
        this.parent = main$4;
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
