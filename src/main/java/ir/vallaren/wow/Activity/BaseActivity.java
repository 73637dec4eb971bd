/*
 * Offers a status-bar colour setter and a loading dialog that showLoadingDialog returns already
 * showing, ready for a later dismissDialog call.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Base of every screen: the status bar colour and the loading dialog that HotDataLoader shows
 * while a request runs.
 */
public class BaseActivity extends FragmentActivity {

    public void setStatusBarColor(int color) {
        // The window call exists only from API 21, so older devices keep their default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(color);
    }

    public Dialog showLoadingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press cannot close it, so it stays until it is dismissed.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(this));
        dialog.show();
        return dialog;
    }

    public void dismissDialog(Dialog dialog) {
        // Does nothing for a null or hidden dialog or a finishing activity, so repeat calls have
        // no effect.
        if (dialog != null && dialog.isShowing() && !isFinishing())
            dialog.dismiss();
    }
}
