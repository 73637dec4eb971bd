/*
 * Error callback for the additional-info save: shows the server's error message and code as a
 * toast on the main activity and leaves the dialog open for another try.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class AdditionalInfoSaveError extends DataRunnable {
    final AdditionalInfoSaveClick parent;

    AdditionalInfoSaveError(AdditionalInfoSaveClick parent) {
        this.parent = parent;
    }

    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
