package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class Main$4$3$1 extends DataRunnable {
    final Main$4$3 parent;

    Main$4$3$1(Main$4$3 main$4$3) {
        this.parent = main$4$3;
    }

    /**
     * Saved: shows the server's success message with duration 0, then closes the form.
     */
    public void run() {
        UiUtils.showToast(this.parent.parent.main, getPayload().getSuccess().getMessage(), 0);
        this.parent.dialog.cancel();
    }
}
