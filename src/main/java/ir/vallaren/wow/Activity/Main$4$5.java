package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;

class Main$4$5 extends DataRunnable {
    final Dialog dialog;
    final Main$4 parent;

    Main$4$5(Main$4 main$4, Dialog dialog) {
        this.parent = main$4;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog and ignores the response payload.
     */
    public void run() {
        this.dialog.cancel();
    }
}
