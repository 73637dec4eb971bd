/*
 * Cancels the additional-info dialog on click; cancel(), unlike dismiss(), also runs any cancel
 * listener set on the dialog.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

class AdditionalInfoCancelClick implements View.OnClickListener {
    final Dialog dialog;
    final CupEntry parent;

    AdditionalInfoCancelClick(CupEntry parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.cancel();
    }
}
