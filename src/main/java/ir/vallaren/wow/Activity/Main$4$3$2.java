package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class Main$4$3$2 extends DataRunnable {
    final Main$4$3 parent;

    Main$4$3$2(Main$4$3 main$4$3) {
        this.parent = main$4$3;
    }

    /**
     * Save failed: the form is not cancelled and keeps its entries, so the player can retry.
     */
    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
