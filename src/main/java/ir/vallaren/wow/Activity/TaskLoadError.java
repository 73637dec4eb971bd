/*
 * Error callback for the getQuestion request: shows the server's error message and code as a toast
 * and opens nothing.
 */
package ir.vallaren.wow.Activity;

import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.UiUtils;

class TaskLoadError extends DataRunnable {
    final Solver parent;

    TaskLoadError(Solver parent) {
        this.parent = parent;
    }

    public void run() {
        UiUtils.showToast(this.parent.main, getPayload().getError().getMessage(), getPayload().getError().getCode());
    }
}
