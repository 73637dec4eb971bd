/*
 * Holds only the Main reference, which LogoutReveal, LogoutCancelClick and LogoutConfirmClick all
 * reach through this object; the two button handlers also keep the dialog so they can cancel it.
 * Each showLogoutDialog call builds a new dialog, so nothing is cached between clicks.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.ViewAnimator2;

/**
 * Logout entry point: the click goes through revealHelper.a, whose callback opens the confirmation
 * dialog.
 */
class LogoutClick implements View.OnClickListener {

    /**
     * Its revealHelper and drawerLayout are used by this class and by LogoutReveal.
     */
    final Main main;




    LogoutClick(final Main main) {
        this.main = main;
    }

    public void onClick(View v) {
        Feedback.getInstance(main.getBaseContext()).playClick();
        // Nothing opens here; the prompt appears once LogoutReveal.b runs, after it closes the end
        // drawer if that drawer is open.
        main.revealHelper.a(v, new LogoutReveal(this));

    }

    /**
     * Uses the same dialog_message layout as the leaderboard prompt, but shows its title. The
     * no-title feature must come before setContentView.
     */
    final void showLogoutDialog() {
        final Dialog dialog = new Dialog(main);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        // Back press or a tap outside closes the prompt without logging out, through the same
        // cancel path as the No button.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_message);

        TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView)dialog.findViewById(R.id.tvMessage);
        TextView tvAccept = (TextView)dialog.findViewById(R.id.tvAccept);
        TextView tvCancel = (TextView)dialog.findViewById(R.id.tvCancel);

        // The title and buttons use the regular face and the message the light one.
        tvTitle.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());
        tvContent.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmLightFont());
        tvCancel.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());
        tvAccept.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());



        tvContent.setText("آیا می خواهید از حساب کاربری خود خارج شوید؟");
        tvTitle.setText("خروج از حساب");
        tvCancel.setText("نه");
        tvAccept.setText("بله");

        tvCancel.setOnClickListener(new LogoutCancelClick(this, dialog));
        // Accept clears the account and leaves Main; cancel only closes this dialog.
        tvAccept.setOnClickListener(new LogoutConfirmClick(this, dialog));

        // Initialize animation
        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build()
                .start();

        // The scale animation starts on dBase before show, growing it from half size with a bounce
        // over 500 ms.
        dialog.show();
    }
}
