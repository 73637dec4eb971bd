package ir.vallaren.wow.Activity;

import android.content.DialogInterface;
import android.content.Intent;

class Main$4$11 implements DialogInterface.OnCancelListener {
    final Main$4 parent;

    Main$4$11(Main$4 main$4) {
        this.parent = main$4;
    }

    /**
     * Fires on every cancel of the attached dialog, whichever way it was cancelled, and opens the
     * leaderboard.
     */
    public void onCancel(DialogInterface dialog) {
        this.parent.main.startActivityForResult(new Intent(this.parent.main, LeaderBoard.class), Main.requestCodeProfile);
    }
}
