/*
 * Logs the player out after confirmation. On click it plays the tap sound, clears the stored
 * player and most preferences, opens Welcome, closes the confirmation dialog and finishes the main
 * activity reached through the parent LogoutClick.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.PreferenceStore;

class LogoutConfirmClick implements View.OnClickListener {

    final Dialog dialog;
    final LogoutClick parent;

    public void onClick(View v) {
        Feedback.getInstance(parent.main.getBaseContext()).playClick();
        Player.getInstance(parent.main.getBaseContext()).clear();
        PreferenceStore.getInstance(parent.main.getBaseContext()).clearAllButSome();
        Intent i = new Intent(parent.main, Welcome.class);

        parent.main.startActivity(i);
        dialog.cancel();
        // Finishing main after starting Welcome takes it off the back stack, so Back does not
        // return to it.
        parent.main.finish();
    }

    LogoutConfirmClick(final LogoutClick parent, final Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
}
