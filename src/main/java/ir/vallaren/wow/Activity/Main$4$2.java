package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

class Main$4$2 implements View.OnClickListener {
    final Dialog dialog;
    final Main$4 parent;

    Main$4$2(Main$4 main$4, Dialog dialog) {
        this.parent = main$4;
        this.dialog = dialog;
    }

    /**
     * Sends nothing; cancel (not dismiss) means any cancel listener on the dialog still runs.
     */
    public void onClick(View view) {
        this.dialog.cancel();
    }
}
