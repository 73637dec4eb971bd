/*
 * Decline handler for the cup prompt: plays the click sound, skips the additional-info step and
 * opens LeaderBoard for a result under Main.requestCodeProfile, then cancels the prompt.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class CupPromptDeclineClick implements View.OnClickListener {
    final Dialog dialog;
    final CupEntry parent;

    CupPromptDeclineClick(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        Feedback.getInstance(this.parent.main.getBaseContext()).playClick();
        // Same target and request code as AdditionalInfoCancelled, so declining here and
        // cancelling the form both lead to LeaderBoard.
        this.parent.main.startActivityForResult(new Intent(this.parent.main, LeaderBoard.class), Main.requestCodeProfile);
        this.dialog.cancel();
    }
}
