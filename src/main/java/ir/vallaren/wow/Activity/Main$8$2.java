package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class Main$8$2 implements android.view.View.OnClickListener {

    final Dialog val$dialog;
    final Main$8 this$1;

    /**
     * Closes the logout prompt without touching player or preference data.
     */
    public void onClick(View v) {
        Feedback.getInstance(this$1.main.getBaseContext()).playClick();
        val$dialog.cancel();
    }

    Main$8$2(final Main$8 this$1, final Dialog val$dialog) {
        this.this$1 = this$1;
        this.val$dialog = val$dialog;
    }
}
