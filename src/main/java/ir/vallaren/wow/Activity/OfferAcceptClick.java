/*
 * Accept button of the offer dialog: sends an acceptOffer request through HotDataLoader.
 * OfferAccepted then closes the dialog and passes the response back to Solver.showTaskDialog,
 * while OfferAcceptError only shows a toast.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.HotDataLoader;

import java.util.HashMap;
import java.util.Map;

class OfferAcceptClick implements View.OnClickListener {
    final Dialog dialog;
    final Solver parent;

    OfferAcceptClick(Solver parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        new HotDataLoader.Builder(this.parent.main).addAuthParams(buildAcceptParams()).setOnError(new OfferAcceptError(this)).setOnSuccess(new OfferAccepted(this)).build().execute();
    }

    public Map<String, String> buildAcceptParams() {
        // Only the method name is set here; no offer ID goes with the request.
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.acceptOffer.toString());
        return params;
    }
}
