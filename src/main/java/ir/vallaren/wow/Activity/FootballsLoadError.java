/*
 * Error callback for loading the football-team list: toasts the server's error message and code,
 * then cancels the dialog it was given.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class FootballsLoadError extends DataRunnable {
    final Dialog dialog;
    final CupEntry parent;

    FootballsLoadError(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void run() {
        UiUtils.showToast(this.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
        this.dialog.cancel();
    }
}
