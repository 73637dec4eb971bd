/*
 * Cancel listener for the additional-info dialog: however the dialog gets cancelled, it opens
 * LeaderBoard for a result under Main.requestCodeProfile.
 */
package ir.vallaren.wow.Activity;

import android.content.DialogInterface;
import android.content.Intent;

class AdditionalInfoCancelled implements DialogInterface.OnCancelListener {
    final CupEntry parent;

    AdditionalInfoCancelled(CupEntry parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialog) {
        // The LeaderBoard result returns to the main activity, not to CupEntry.
        this.parent.main.startActivityForResult(new Intent(this.parent.main, LeaderBoard.class), Main.requestCodeProfile);
    }
}
