/*
 * Closes the additional-info dialog when its football list request fails; cancel, not dismiss,
 * runs the dialog's cancel listener, which opens LeaderBoard.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;

import ir.vallaren.wow.Tools.DataRunnable;

class FootballsLoadFailure extends DataRunnable {
    final Dialog dialog;
    final CupEntry parent;

    FootballsLoadFailure(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog whatever the response contains.
     */
    public void run() {
        this.dialog.cancel();
    }
}
