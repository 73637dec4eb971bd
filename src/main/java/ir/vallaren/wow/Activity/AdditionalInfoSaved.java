/*
 * Success callback for the additional-info save: toasts the server's message with code 0, then
 * closes the dialog.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class AdditionalInfoSaved extends DataRunnable {
    final AdditionalInfoSaveClick parent;

    AdditionalInfoSaved(AdditionalInfoSaveClick parent) {
        this.parent = parent;
    }

    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getSuccess().getMessage(), 0);
        // cancel() rather than dismiss(), so any cancel listener on the dialog runs as well.
        this.parent.dialog.cancel();
    }
}
