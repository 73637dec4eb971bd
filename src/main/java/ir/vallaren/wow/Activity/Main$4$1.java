package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ir.vallaren.wow.Tools.Feedback;

class Main$4$1 implements View.OnClickListener {
    final Dialog dialog;
    final Main$4 parent;

    Main$4$1(Main$4 main$4, Dialog dialog) {
        this.parent = main$4;
        this.dialog = dialog;
    }

    /**
     * Plays the click sound, opens the leaderboard for a result under requestCodeProfile, then
     * cancels this dialog.
     */
    public void onClick(View view) {
        Feedback.getInstance(this.parent.main.getBaseContext()).playClick();
        this.parent.main.startActivityForResult(new Intent(this.parent.main, LeaderBoard.class), Main.requestCodeProfile);
        this.dialog.cancel();
    }
}
