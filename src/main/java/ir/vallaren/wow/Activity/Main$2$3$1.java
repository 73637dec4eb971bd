package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class Main$2$3$1 extends DataRunnable {
    final Main$2$3 parent;

    Main$2$3$1(Main$2$3 main$2$3) {
        this.parent = main$2$3;
    }

    /**
     * Closes the offer dialog before showing whatever the accept response holds.
     */
    public void run() {
        this.parent.dialog.cancel();
        this.parent.parent.showTaskDialog(getPayload());
    }
}
