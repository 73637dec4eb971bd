/*
 * Drives the task flow from the main screen: a click requests a task through HotDataLoader, and
 * TaskLoaded passes the response to showTaskDialog. An offer response opens a dialog with the
 * offer's title, type, skip and solve counts and difficulty level, plus a price once more than
 * five offers are active. Its accept and reject buttons send their own requests, and their success
 * handlers call showTaskDialog again with the new response. A question response starts Solve with
 * the question JSON under Main.requestCodeReward. Shared state lives on Main and the Player
 * singleton; Solver holds only the activity.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Response;
import ir.vallaren.wow.Data.SuccessData;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;

import java.util.HashMap;
import java.util.Map;

class Solver implements View.OnClickListener {
    final Main main;

    Solver(Main main) {
        this.main = main;
    }

    /**
     * Plays click feedback, then requests a task; the result arrives on TaskLoaded or TaskLoadError.
     */
    public void onClick(View view) {
        Feedback.getInstance(this.main.getBaseContext()).playClick();
        new HotDataLoader.Builder(this.main).addAuthParams(buildQuestionParams()).setOnError(new TaskLoadError(this)).setOnSuccess(new TaskLoaded(this)).build().execute();
    }

    /**
     * Refreshes the coin counter first, on every response. A response of another type, or a
     * question type with no question, changes nothing else.
     */
    final void showTaskDialog(Response data) {
        this.main.coinText.setText(UiUtils.toPersianDigits(String.valueOf(Player.getInstance(this.main.getBaseContext()).getCoin())));
        if (data.getSuccess().getType() == SuccessData.ItemType.offer) {
            Dialog dialog = new Dialog(this.main);
            Window window = dialog.getWindow();
            // Window features must be requested before setContentView, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the layout's own shape visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Tapping outside or pressing back cancels the dialog, the same as the close button.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_question_detail2);
            ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ibClose);
            ImageView l1Icon = (ImageView) dialog.findViewById(R.id.ivL1);
            ImageView l2Icon = (ImageView) dialog.findViewById(R.id.ivL2);
            ImageView l3Icon = (ImageView) dialog.findViewById(R.id.ivL3);
            ImageView l4Icon = (ImageView) dialog.findViewById(R.id.ivL4);
            ImageView l5Icon = (ImageView) dialog.findViewById(R.id.ivL5);
            TextView levelText = (TextView) dialog.findViewById(R.id.tvLevel);
            TextView questionTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView questionType = (TextView) dialog.findViewById(R.id.tvType);
            TextView questionPrice = (TextView) dialog.findViewById(R.id.tvPrice);
            TextView skipCount = (TextView) dialog.findViewById(R.id.tvSkipCount);
            TextView solveCount = (TextView) dialog.findViewById(R.id.tvSolveCount);
            TextView reject = (TextView) dialog.findViewById(R.id.btnChange);
            TextView accept = (TextView) dialog.findViewById(R.id.btnAccept);
            levelText.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getTitleFont());
            questionTitle.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getTitleFont());
            questionType.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getIsmBoldFont());
            questionPrice.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getIsmBoldFont());
            skipCount.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getIsmUltraLightFont());
            solveCount.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getIsmUltraLightFont());
            reject.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getTitleFont());
            accept.setTypeface(FontProvider.getInstance(this.main.getBaseContext()).getTitleFont());
            // The stage shown is one more than the solved-question count: 4 solved questions show
            // stage 5, in Persian digits.
            levelText.setText(String.format("مرحله %s", UiUtils.toPersianDigits(String.valueOf(Player.getInstance(this.main.getBaseContext()).getQuestionSolveCount() + 1))));
            questionTitle.setText(data.getSuccess().getOffer().getTitle());
            questionType.setText(this.main.getTypeLabel(data.getSuccess().getOffer().getModel()));
            skipCount.setText(UiUtils.toPersianDigits(String.valueOf(data.getSuccess().getOffer().getSkip())));
            solveCount.setText(UiUtils.toPersianDigits(String.valueOf(data.getSuccess().getOffer().getSolve())));
            questionType.setCompoundDrawablesWithIntrinsicBounds(null, null, this.main.getTypeIcon(data.getSuccess().getOffer().getModel()), null);
            // Index 2 is the right-hand drawable just set. mutate() keeps the black tint from
            // reaching other users of the same drawable.
            questionType.getCompoundDrawables()[2].mutate().setColorFilter(this.main.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            closeButton.getDrawable().mutate().setColorFilter(this.main.getResources().getColor(R.color.cup), PorterDuff.Mode.SRC_ATOP);
            // The price shows only above five active offers and is five per active offer, negated:
            // 6 active offers show -30. The price tutorial runs only in that case.
            if (Player.getInstance(this.main.getBaseContext()).getActiveOfferCount() > 5) {
                questionPrice.setVisibility(View.VISIBLE);
                questionPrice.setText(UiUtils.toPersianDigits("-" + (Player.getInstance(this.main.getBaseContext()).getActiveOfferCount() * 5)));
                this.main.showPriceTutorial(dialog);
            }
            // The highlighted level icon gets a 32dp square with 12dp margins on every side; the
            // other icons keep their layout values.
            int size = (int) UiUtils.dpToPx(this.main.getBaseContext(), 32.0f);
            int margin = (int) UiUtils.dpToPx(this.main.getBaseContext(), 12.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            // Levels map in pairs to the five icons: 1–2 to L1, 3–4 to L2, 5–6 to L3, 7–8 to L4
            // and 9 to L5. Any other level highlights none.
            switch (data.getSuccess().getOffer().getLevel()) {
                case 1:
                case 2:
                    l1Icon.setLayoutParams(layoutParams);
                    l1Icon.setAlpha(1.0f);
                    break;
                case 3:
                case 4:
                    l2Icon.setLayoutParams(layoutParams);
                    l2Icon.setAlpha(1.0f);
                    break;
                case 5:
                case 6:
                    l3Icon.setLayoutParams(layoutParams);
                    l3Icon.setAlpha(1.0f);
                    break;
                case 7:
                case 8:
                    l4Icon.setLayoutParams(layoutParams);
                    l4Icon.setAlpha(1.0f);
                    break;
                case 9:
                    l5Icon.setLayoutParams(layoutParams);
                    l5Icon.setAlpha(1.0f);
                    break;
            }
            // Each button handler keeps this Solver and the dialog, so a successful reply can
            // cancel the dialog and call showTaskDialog again.
            accept.setOnClickListener(new OfferAcceptClick(this, dialog));
            reject.setOnClickListener(new OfferRejectClick(this, dialog));
            closeButton.setOnClickListener(new OfferCloseClick(this, dialog));
            // The dialog's base view bounces from half to full scale over 500 ms, starting just
            // before show().
            new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase)).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1.0f).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1.0f).setInterpolator(Ease.BOUNCE_OUT).setDuration(500).build().start();
            dialog.show();
            // The question tutorial is requested after show(), while the price tutorial above is
            // requested before the dialog is visible.
            this.main.showQuestionTutorial(dialog);
        } else if (data.getSuccess().getType() == SuccessData.ItemType.question && data.getSuccess().getQuestion() != null) {
            Intent intent = new Intent(this.main, Solve.class);
            // Solve receives the question as a JSON string under the key "JSON". Its result
            // returns to Main with requestCodeReward.
            intent.putExtra("JSON", data.getSuccess().getQuestion().getJson().toString());
            this.main.startActivityForResult(intent, Main.requestCodeReward);
        }
    }

    public Map<String, String> buildQuestionParams() {
        // Only the method name is set here; a getQuestion request carries no other parameters from
        // Solver.
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.getQuestion.toString());
        return params;
    }
}
