package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class Main$2$4$2 extends DataRunnable {
    final Main$2$4 parent;

    Main$2$4$2(Main$2$4 main$2$4) {
        this.parent = main$2$4;
    }

    /**
     * Reject failed: the offer dialog is not cancelled, so the player can retry.
     */
    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
