/*
 * Handles the No button of the logout prompt, keeping the LogoutClick to reach Main and the prompt
 * dialog it closes.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class LogoutCancelClick implements View.OnClickListener {

    final Dialog dialog;
    final LogoutClick parent;

    /**
     * Closes the logout prompt without touching player or preference data.
     */
    public void onClick(View v) {
        Feedback.getInstance(parent.main.getBaseContext()).playClick();
        // Cancel rather than dismiss runs any cancel listener, but showLogoutDialog sets none.
        dialog.cancel();
    }

    LogoutCancelClick(final LogoutClick parent, final Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
}
