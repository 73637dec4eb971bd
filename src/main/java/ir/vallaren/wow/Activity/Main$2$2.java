package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class Main$2$2 extends DataRunnable {
    final Main$2 parent;

    Main$2$2(Main$2 main) {
        this.parent = main;
    }

    /**
     * Error callback; shows the server's error message for the duration it supplies.
     */
    public void run() {
        UiUtils.showToast(this.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
