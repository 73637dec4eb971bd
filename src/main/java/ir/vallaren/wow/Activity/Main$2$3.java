package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import ir.vallaren.wow.Tools.HotDataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Accept button of the offer dialog; keeps the dialog so the success callback can close it.
 */
class Main$2$3 implements View.OnClickListener {
    final Dialog dialog;
    final Main$2 parent;

    Main$2$3(Main$2 q, Dialog dialog) {
        this.parent = q;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        new HotDataLoader.Builder(this.parent.main).addAuthParams(buildAcceptParams()).setOnError(new Main$2$3$2(this)).setOnSuccess(new Main$2$3$1(this)).build().execute(new Void[0]);
    }

    /**
     * Only the method key is set here; the builder adds the rest.
     */
    public Map<String, String> buildAcceptParams() {
        Map<String, String> params = new HashMap();
        params.put("method", HotDataLoader.ApiMethod.acceptOffer.toString());
        return params;
    }
}
