/*
 * Success callback for getQuestion: passes the whole response to Solver.showTaskDialog.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;

class TaskLoaded extends DataRunnable {
    final Solver parent;

    TaskLoaded(Solver parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.showTaskDialog(getPayload());
    }
}
