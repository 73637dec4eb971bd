package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class Main$4$4 implements View.OnClickListener {
    final Dialog dialog;
    final Main$4 parent;

    Main$4$4(Main$4 main$4, Dialog dialog) {
        this.parent = main$4;
        this.dialog = dialog;
    }

    /**
     * Opens the additional-info dialog before cancelling this one; the cancel still triggers this
     * dialog's cancel listeners.
     */
    public void onClick(View view) {
        Feedback.getInstance(this.parent.main.getBaseContext()).playClick();
        this.parent.showAdditionalInfoDialog();
        this.dialog.cancel();
    }
}
