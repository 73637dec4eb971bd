package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class Main$2$1 extends DataRunnable {
    final Main$2 parent;

    Main$2$1(Main$2 main) {
        this.parent = main;
    }

    /**
     * Success callback for the question request; passes the response to showTaskDialog.
     */
    public void run() {
        this.parent.showTaskDialog(getPayload());
    }
}
