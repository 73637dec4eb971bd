package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class Main$2$4$1 extends DataRunnable {
    final Main$2$4 parent;

    Main$2$4$1(Main$2$4 main$2$4) {
        this.parent = main$2$4;
    }

    /**
     * Closes the offer dialog, then shows whatever the reject response holds.
     */
    public void run() {
        this.parent.dialog.cancel();
        this.parent.parent.showTaskDialog(getPayload());
    }
}
