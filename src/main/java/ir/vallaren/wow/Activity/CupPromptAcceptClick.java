/*
 * Accept handler for the cup prompt: plays the click sound, opens the additional-info dialog
 * through CupEntry, then cancels the prompt dialog it was given.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class CupPromptAcceptClick implements View.OnClickListener {
    final Dialog dialog;
    final CupEntry parent;

    CupPromptAcceptClick(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        Feedback.getInstance(this.parent.main.getBaseContext()).playClick();
        this.parent.showAdditionalInfoDialog();
        this.dialog.cancel();
    }
}
