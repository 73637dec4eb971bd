package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.PreferenceStore;

class Main$8$3 implements android.view.View.OnClickListener {

    final Dialog val$dialog;
    final Main$8 this$1;

    /**
     * Clears the player and preferences before opening Welcome. It then closes the dialog before
     * finishing Main, so no window stays attached to a finishing activity and back cannot return
     * to Main.
     */
    public void onClick(View v) {
        Feedback.getInstance(this$1.main.getBaseContext()).playClick();
        Player.getInstance(this$1.main.getBaseContext()).clear();
        PreferenceStore.getInstance(this$1.main.getBaseContext()).clearAllButSome();
        Intent i = new Intent(this$1.main, Welcome.class);

        this$1.main.startActivity(i);
        val$dialog.cancel();
        this$1.main.finish();
    }

    Main$8$3(final Main$8 this$1, final Dialog val$dialog) {
        this.this$1 = this$1;
        this.val$dialog = val$dialog;
    }
}
