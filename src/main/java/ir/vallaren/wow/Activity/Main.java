/*
 * Drives the game's main menu screen: it binds the menu views, styles and animates them, and wires
 * every button to a screen, a server call through HotDataLoader, or a dialog. Almost all displayed
 * state is read from the shared Player singleton and the PreferenceStore, and refreshViews
 * re-applies it on each resume, after child screens return and after profile or gift calls
 * succeed. Results from a finished solve come back through onActivityResult, which chains a reward
 * dialog, any unseen medal dialogs and then a fresh solve. Three flags plus the rewardDialog and
 * medalDialog fields coordinate that chain, so whichever dialog closes last is the one that
 * restarts solving. One-time tutorials record in PreferenceStore keys that they have been shown,
 * so each is shown only until its last step is reached.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Notification2;
import ir.vallaren.wow.Data.Offer;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Tools.ViewAnimator;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;
import ir.vallaren.wow.Widget.tutorial.PopupBuilder;
import ir.vallaren.wow.Widget.tutorial.PopupConfig;
import ir.vallaren.wow.Widget.tutorial.TutorialTarget;
import ir.vallaren.wow.Widget.tutorial.tutorialShape.Offset;
import ir.vallaren.wow.Widget.tutorial.tutorialShape.TutorialPlainShape;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity backing the main menu; lifecycle entry points are onCreate, onResume and
 * onActivityResult, and all other methods run from them or from click listeners set in
 * setupListeners.
 */
public class Main extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result carrying a "reward" extra
     * starts the reward dialog chain, and one without it starts the next solve directly.
     */
    public static int requestCodeReward = 2000;
    /**
     * Request code used when opening RegisterSolver and Profile, so an OK result refreshes the
     * menu; it is also passed as the code for the GET_ACCOUNTS permission request.
     */
    public static int requestCodeProfile = 1000;

    DrawerLayout drawerLayout;
    private TextView solveButton;
    private TextView designButton;
    private TextView cupButton;
    private TextView clubButton;
    private ImageButton shareButton;
    private ImageButton aboutButton;
    private ImageButton soundButton;
    private ImageButton menuButton;
    private ImageButton logoutButton, giftButton, socialButton, rateButton, rateButton2;
    private RelativeLayout profileLayout;
    private RelativeLayout shopLayout;
    private NetworkOriginalImageView avatarImage;
    private TextView nameText;
    TextView coinText;
    private TextView mailText;
    private TextView profileText;
    private TextView shopTitleText;

    /**
     * pendingMedals is true while unseen medals wait for the reward dialog to close; reportClicked
     * stops the reward dialog's timed auto-dismiss; rewardPending marks that a solve should
     * restart once the reward and medal dialogs are both gone.
     */
    private boolean pendingMedals = false, reportClicked = false, rewardPending = false;

    /**
     * Created in bindViews and used by the share, rate and about buttons; each of those buttons
     * passes it the tapped view along with a callback object.
     */
    c.a.a.a_2 revealHelper;

    /**
     * Holds the most recently created medal dialog only, so the reward dialog's dismiss handler
     * can tell whether a medal dialog is still on screen.
     */
    private Dialog medalDialog;
    /**
     * Kept as a field so refreshViews and the medal dialog's dismiss handler can check whether the
     * reward dialog is showing before they act.
     */
    private Dialog rewardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Views must be bound first, because setupUi and setupListeners dereference every field
        // that bindViews assigns.
        bindViews();
        setupUi();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the password check, so the menu already reflects current Player data when
        // the dialog appears over it.
        refreshViews();
        // While the Player says the password must change, every resume builds and shows a new
        // change-password dialog.
        if (Player.getInstance(getBaseContext()).isMustChangePassword()) {

            final Dialog dialog = new Dialog(this);
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the layout's own rounded box be the only
            // visible frame; the same setup is repeated for each dialog in this class.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            dialog.setContentView(R.layout.dialog_change_password);

            final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
            final EditText etNewPassword = (EditText) dialog.findViewById(R.id.etNewPassword);
            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            final TextView tvPasswordError = (TextView) dialog.findViewById(R.id.tvPasswordError);
            final TextView tvNewPasswordError = (TextView) dialog.findViewById(R.id.tvNewPasswordError);

            etPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
            etNewPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
            tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
            tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
            tvPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
            tvNewPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());


            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // Nothing is sent unless local validation passes; the request then carries the old and
            // new passwords under the changePassword method.
            tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateInputs()) {
                        new HotDataLoader.Builder(Main.this)
                                .addAuthParams(buildPasswordParams())
                                .setOnError(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        // The server's error code is passed where a toast duration
                                        // normally goes, so UiUtils.showToast receives whatever
                                        // code the payload holds.
                                        UiUtils.showToast(Main.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                    }
                                })
                                .setOnSuccess(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        // Only after the server accepts the change is the new
                                        // password stored in the Player and persisted, which keeps
                                        // the local copy that validateInputs compares against in
                                        // step with the server.
                                        Player.getInstance(getBaseContext()).setPassword(etNewPassword.getText().toString());
                                        Player.saveToPreferences(getBaseContext(), Player.getInstance(getBaseContext()));
                                        UiUtils.showToast(Main.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                        dialog.cancel();
                                    }
                                })
                                .build().execute();
                    }
                }

                // Clears both error labels and resets both boxes to the normal background first,
                // so errors from an earlier attempt never linger; every failing rule then re-marks
                // its field, and all rules are checked so both fields can show errors at once.
                private boolean validateInputs() {
                    boolean valid = true;
                    tvPasswordError.setVisibility(View.GONE);
                    tvNewPasswordError.setVisibility(View.GONE);

                    etPassword.setBackground(getResources().getDrawable(R.drawable.box));
                    etNewPassword.setBackground(getResources().getDrawable(R.drawable.box));

                    // A blank or whitespace-only old password is reported as missing; otherwise it
                    // is compared with the stored Player password exactly, with no trimming.
                    if (etPassword.getText().toString().trim().isEmpty()) {
                        tvPasswordError.setText("کلمه عبور خود را وارد کنید.");
                        tvPasswordError.setVisibility(View.VISIBLE);
                        etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        valid = false;
                    } else if (!etPassword.getText().toString().equals(Player.getInstance(getBaseContext()).getPassword())) {
                        tvPasswordError.setText("کلمه عبور معتبر نیست.");
                        tvPasswordError.setVisibility(View.VISIBLE);
                        etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        valid = false;
                    }

                    // The new password fails when blank after trimming, or when its raw length is
                    // under 3, for example "ab" is rejected while "abc" passes.
                    if (etNewPassword.getText().toString().trim().isEmpty()) {
                        tvNewPasswordError.setText("کلمه عبور جدید را وارد کنید.");
                        tvNewPasswordError.setVisibility(View.VISIBLE);
                        etNewPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        valid = false;
                    } else if (etNewPassword.getText().toString().length() < 3) {
                        tvNewPasswordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                        tvNewPasswordError.setVisibility(View.VISIBLE);
                        etNewPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        valid = false;
                    }

                    // The "same as old" rule runs only when both fields are non-blank, so it can
                    // overwrite a too-short message on the new-password label with its own text.
                    if (!etPassword.getText().toString().trim().isEmpty()) {
                        if (!etNewPassword.getText().toString().trim().isEmpty()) {
                            if (etNewPassword.getText().toString().equals(etPassword.getText().toString())) {
                                tvNewPasswordError.setText("کلمه عبور جدید تکراری است.");
                                tvNewPasswordError.setVisibility(View.VISIBLE);
                                etNewPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                                valid = false;
                            }
                        }
                    }

                    return valid;
                }

                // The method key selects the server action; the old and new passwords are sent
                // untrimmed, exactly as typed.
                private Map<String, String> buildPasswordParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("method", HotDataLoader.ApiMethod.changePassword.toString());
                    params.put("oldPassword", etPassword.getText().toString());
                    params.put("newPassword", etNewPassword.getText().toString());
                    return params;
                }
            });

            // Pops the dialog body in from half size to full size with a bounce over 500 ms; the
            // same entrance is reused by most dialogs in this class.
            new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                    .setInterpolator(Ease.BOUNCE_OUT)
                    .setDuration(500)
                    .build().start();

            dialog.show();
        }
    }

    /**
     * Re-syncs the visible menu with the Player singleton and shows a dialog for each medal not
     * yet notified; it runs on resume, after profile results and after gift and personal-data
     * calls.
     */
    private void refreshViews() {
        // The confirm-email prompt appears only for a player with a non-empty, still unconfirmed
        // email.
        if (Player.getInstance(getBaseContext()).isConfirmEmail() || !UiUtils.isNotEmpty(Player.getInstance(getBaseContext()).getEmail())) {
            mailText.setVisibility(View.GONE);
        } else {
            mailText.setVisibility(View.VISIBLE);
        }
        // The complete-profile prompt is tied to the email being null rather than empty.
        if (Player.getInstance(getBaseContext()).getEmail() == null) {
            profileText.setVisibility(View.VISIBLE);
        } else {
            profileText.setVisibility(View.GONE);
        }

        // The gift button's visibility follows the Player's reward eligibility, so a failed or
        // finished gift claim can bring the button back after refresh.
        if (Player.getInstance(getBaseContext()).isPlayerCanUseReward()) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
        nameText.setText(Player.getInstance(getBaseContext()).getName());
        // mutate gives this TextView its own copy of the drawable state, so the black tint does
        // not spread to other users of the same drawable; the layout must give coinText a left
        // compound drawable or index 0 is null.
        coinText.getCompoundDrawables()[0].mutate().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // The coin count is turned into a string, for example 120 becomes "120", and then
        // converted by UiUtils.toPersianDigits before display.
        coinText.setText(UiUtils.toPersianDigits(String.valueOf(Player.getInstance(getBaseContext()).getCoin())));
        avatarImage.setImageUrl(Player.getInstance(getBaseContext()).getAvatar(), VolleyImageManager.getInstance(getBaseContext()).getImageLoader());

        // If the reward dialog is open, medals are only flagged via pendingMedals and shown later
        // by its dismiss handler; otherwise each unnotified medal opens its own dialog, and
        // medalDialog ends up holding the last one created.
        for (Notification2 medal : Player.getInstance(getBaseContext()).getMedals()) {
            if (!medal.isNotifi()) {
                if (rewardDialog != null && rewardDialog.isShowing()) {
                    pendingMedals = true;
                } else {
                    showMedalDialog(medal);
                }
            }
        }
    }

    /**
     * Attaches every click handler on the menu and drawer; it relies on bindViews having filled
     * all fields and on revealHelper being created.
     */
    private void setupListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Recording that the menu was opened stops the menu button's attention pulse the
                // next time startAnimations runs.
                PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.oneShotOnMainMenuKey, true);
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.openDrawer(Gravity.END);
                }
                // Called on every tap; the tutorial itself returns early once its preference key
                // is set.
                showDrawerTutorial();
            }
        });

        // Tapping the drawer panel's own background closes the drawer.
        findViewById(R.id.right_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                // The share work lives in the b() callback; a() is left empty.
                revealHelper.a(v, new c.a.a.b_2() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                        if (drawerLayout.isDrawerOpen(Gravity.END)) {
                            drawerLayout.closeDrawer(Gravity.END);
                        }

                        try {
                            // Shares the app's own installed package file by its public source
                            // path, typed as an Android package archive, through a chooser titled
                            // with the app label.
                            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), 0);
                            File file = new File(app.publicSourceDir);
                            Intent targetShareIntent = new Intent();
                            targetShareIntent.setAction(Intent.ACTION_SEND);
                            targetShareIntent.setType("application/vnd.android.package-archive");
                            targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(Intent.createChooser(targetShareIntent, getString(getApplicationInfo().labelRes)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast(getBaseContext(), "خطا در ارسال فایل", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                revealHelper.a(v, new c.a.a.b_2() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                        if (drawerLayout.isDrawerOpen(Gravity.END)) {
                            drawerLayout.closeDrawer(Gravity.END);
                        }

                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            // ACTION_EDIT on a details URI for this package, pinned to one store
                            // package; if that store is not installed, starting the activity
                            // throws and the catch shows a toast.
                            intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast(getBaseContext(), "کافه بازار پیدا نشد", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });

        // The floating rate button opens a rate prompt; each of its three answers stores
        // showRateKey as true and removes the button, so setupUi never shows it again.
        rateButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message_rate);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvRate);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                TextView tvBefore = (TextView) dialog.findViewById(R.id.tvBefore);

                tvTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvBefore.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast(getBaseContext(), "کافه بازار پیدا نشد", Toast.LENGTH_SHORT);
                        }

                        // The thank-you toast and dismissal happen even when the store could not
                        // be opened.
                        UiUtils.showToast(Main.this, "ممنون", Toast.LENGTH_SHORT);
                        dialog.cancel();
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showRateKey, true);
                        // The rotation started in startAnimations repeats forever, so it is
                        // cancelled and cleared before the button is hidden.
                        if (rateButton2.getAnimation() != null) {
                            rateButton2.getAnimation().cancel();
                        }
                        rateButton2.clearAnimation();
                        rateButton2.setVisibility(View.GONE);
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        dialog.cancel();
                        UiUtils.showToast(Main.this, "اگه بعدا نظرت عوض شده از منوی سمت راست میتونی نظر بدی", Toast.LENGTH_SHORT);
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showRateKey, true);
                        if (rateButton2.getAnimation() != null) {
                            rateButton2.getAnimation().cancel();
                        }
                        rateButton2.clearAnimation();
                        rateButton2.setVisibility(View.GONE);
                    }
                });

                tvBefore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        dialog.cancel();
                        UiUtils.showToast(Main.this, "ممنون", Toast.LENGTH_SHORT);
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showRateKey, true);
                        if (rateButton2.getAnimation() != null) {
                            rateButton2.getAnimation().cancel();
                        }
                        rateButton2.clearAnimation();
                        rateButton2.setVisibility(View.GONE);
                    }
                });

                dialog.show();
            }
        });

        // Closes the drawer and then opens a static about dialog with the standard bounce
        // entrance; all of this lives in the b() callback.
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                revealHelper.a(v, new c.a.a.b_2() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                        if (drawerLayout.isDrawerOpen(Gravity.END)) {
                            drawerLayout.closeDrawer(Gravity.END);
                        }
                        final Dialog dialog = new Dialog(Main.this);
                        Window window = dialog.getWindow();
                        window.requestFeature(Window.FEATURE_NO_TITLE);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);

                        dialog.setContentView(R.layout.dialog_about);

                        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                                .setInterpolator(Ease.BOUNCE_OUT)
                                .setDuration(500)
                                .build().start();

                        dialog.show();
                    }
                });
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored sound flag, whose default is on, and then reads it back to pick
                // the icon; the click sound is played only in the branch that turns sound on.
                PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.soundEffectKey, !PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.soundEffectKey, true));
                if (PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.soundEffectKey, true)) {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
                    Feedback.getInstance(getBaseContext()).playClick();
                } else {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
                }
            }
        });

        solveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                // Players allowed to solve go straight to the Solver flow; others first see the
                // registration dialog.
                if (Player.getInstance(getBaseContext()).isCanQuestionSolver()) {
                    // The skip key is reset to false on this path and also when the registration
                    // dialog is dismissed with its cancel button.
                    PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.registerSolverDateSkipKey, false);
                    new Solver(Main.this).onClick(v);
                } else {
                    showRegisterDialog();
                }
            }

            private void showRegisterDialog() {
                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                tvTitle.setText("تعهد نامه");
                tvMessage.setText("در این قسمت شما میتوانید با پاسخ دادن به سوال های به کاربر رسیده، پاسخ مناسب را در اختیار کسانی که نیاز دارند قرار دهید. به ازای هر پاسخ تائید شده شما سه سکه جایزه دریافت خواهید کرد.");
                tvCancel.setText("یادم نره");
                tvAccept.setText("ثبت نام میکنم");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.registerSolverDateSkipKey, false);
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // RegisterSolver opens with "already" set to false and is started for a
                        // result, so that an OK return refreshes the menu through
                        // onActivityResult.
                        Intent i = new Intent(Main.this, RegisterSolver.class);
                        i.putExtra("already", false);
                        startActivityForResult(i, requestCodeProfile);
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        designButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Design opens only when the Player may design questions; the rules dialog appears
                // until the player accepts it once, and after that MyDesign opens directly.
                if (Player.getInstance(getBaseContext()).isCanQuestionDesign()) {
                    if (PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.acceptDesignRuleKey, false)) {
                        startActivity(new Intent(Main.this, MyDesign.class));
                    } else {
                        showDesignRuleDialog();
                    }
                } else {
                    UiUtils.showToast(Main.this, "متاسفانه در حال حاضر این قسمت بسته شده است", Toast.LENGTH_SHORT);
                }
            }

            private void showDesignRuleDialog() {
                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                tvTitle.setText("تعهد نامه");
                tvMessage.setText("در این قسمت شما میتوانید معمای خود را طرح و ارسال کنید، پس از تایید معما ها با نام خود شما در بازی قرار میگیرند، رعایت قوانین طرح سوال الزامی است و مسئولیت (هرگونه پیگرد قانونی و کیفری) معماهای طرح شده بوسیله شما به عهده شما میباشد.");
                tvCancel.setText("موافق نیستم");
                tvAccept.setText("قبول دارم");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Acceptance is stored before navigating, so later taps skip the rules
                        // dialog.
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.acceptDesignRuleKey, true);
                        startActivity(new Intent(Main.this, MyDesign.class));
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        cupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Chooses one of three flows from two Player flags: the offer dialog, the
                // price-change dialog, or CupEntry once both flags are set.
                if (!Player.getInstance(getBaseContext()).isCastQuestion()) {
                    final Dialog dialog = new Dialog(Main.this);
                    Window window = dialog.getWindow();
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    dialog.setContentView(R.layout.dialog_message_cast);

                    TextView tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
                    ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
                    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

                    tvPrice.setTypeface(FontProvider.getInstance(Main.this).getIsmLightFont());
                    tvMessage.setTypeface(FontProvider.getInstance(Main.this).getIsmLightFont());

                    // The price text comes from the Offer singleton even when the next branch
                    // hides it.
                    tvPrice.setText(Offer.getInstance(Main.this).getInitPrice());

                    // When the offer cannot be received, the price and close icon are hidden and
                    // the close listener is removed, leaving only an outside touch or Back to
                    // cancel the dialog.
                    if (!Offer.getInstance(Main.this).isCanReceive()) {
                        tvPrice.setVisibility(View.INVISIBLE);
                        tvMessage.setText("لطفا تعداد سکه خود را افزایش دهید.");
                        ivClose.setVisibility(View.INVISIBLE);
                        ivClose.setOnClickListener(null);
                    } else {
                        tvMessage.setText(Offer.getInstance(Main.this).getInitMessage());
                        ivClose.setVisibility(View.VISIBLE);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Feedback.getInstance(getBaseContext()).playClick();
                                dialog.cancel();
                            }
                        });
                    }

                    dialog.show();
                    Feedback.getInstance(getBaseContext()).playOfferDialog();
                } else if (!Player.getInstance(getBaseContext()).isCastPriceChange() && Player.getInstance(getBaseContext()).isCastQuestion()) {
                    final Dialog dialog = new Dialog(Main.this);
                    Window window = dialog.getWindow();
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    dialog.setContentView(R.layout.dialog_change_price);

                    TextView tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
                    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

                    tvPrice.setTypeface(FontProvider.getInstance(Main.this).getIsmLightFont());
                    tvMessage.setTypeface(FontProvider.getInstance(Main.this).getIsmLightFont());

                    tvPrice.setText(Offer.getInstance(Main.this).getChangeMessage());
                    // The message shows the Player's bank card number appended to a fixed prefix.
                    tvMessage.setText("شماره کارت من: " + Player.getInstance(Main.this).getBankCard());

                    dialog.show();
                    // Called after show so the tutorial's delayed check finds the dialog already
                    // showing.
                    showPriceTutorial(dialog);
                    Feedback.getInstance(getBaseContext()).playOfferDialog();
                } else {
                    // With both flags set, control passes to CupEntry using the tapped view.
                    new CupEntry(Main.this).onClick(v);
                }
            }
        });

        clubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                startActivity(new Intent(Main.this, Club.class));
            }
        });

        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                startActivity(new Intent(Main.this, Shop.class));
            }
        });
        // The coin counter is a second entry point to the shop, alongside the shop tile.
        coinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                startActivity(new Intent(Main.this, Shop.class));
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvTitle.setVisibility(View.GONE);
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                tvMessage.setText("میخوای از حسابت خارج بشی؟");
                tvCancel.setText("نچ");
                tvAccept.setText("آره");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Logout clears the login flag and the Player, cancels this app's
                        // notifications, wipes preferences except those clearAllButSome keeps,
                        // then restarts at Splash and finishes this screen so Back cannot return
                        // to it.
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.loginKey, false);
                        Player.getInstance(getBaseContext()).clear();
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                            // A failure while cancelling notifications is logged and does not stop
                            // the logout.
                            manager.cancelAll();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        PreferenceStore.getInstance(getBaseContext()).clearAllButSome();
                        startActivity(new Intent(Main.this, Splash.class));
                        finish();
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // Opens the profile of the current player by id after closing the drawer.
                UiUtils.openProfile(Main.this, Player.getInstance(getBaseContext()).getId());
            }
        });
        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // A null email leads to the in-place email and password dialog; otherwise the
                // Profile screen opens for a result.
                if (Player.getInstance(getBaseContext()).getEmail() == null) {
                    showSetPersonalDialog();
                } else {
                    startActivityForResult(new Intent(Main.this, Profile.class), requestCodeProfile);
                }
            }

            private void showSetPersonalDialog() {
                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_set_personal);

                final EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
                final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                final TextView tvEmailError = (TextView) dialog.findViewById(R.id.tvEmailError);
                final TextView tvPasswordError = (TextView) dialog.findViewById(R.id.tvPasswordError);

                etPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                etEmail.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvEmailError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                tvPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());


                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation gates the updateProfilePersonal call; on success the new
                        // password is stored locally and the menu refreshed, so the
                        // complete-profile prompt can disappear.
                        if (validateInputs()) {
                            new HotDataLoader.Builder(Main.this)
                                    .addAuthParams(buildUpdateParams())
                                    .setOnError(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Main.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                        }
                                    })
                                    .setOnSuccess(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Main.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                            // Only the password is written back to the Player
                                            // here; the email shown after refreshViews depends on
                                            // what else updates the Player.
                                            Player player = Player.getInstance(getBaseContext());
                                            player.setPassword(etPassword.getText().toString());
                                            Player.saveToPreferences(getBaseContext(), player);
                                            dialog.cancel();
                                            refreshViews();
                                        }
                                    })
                                    .build().execute();
                        }
                    }

                    // Same reset-then-check pattern as the password dialog: the email must be
                    // non-blank and pass UiUtils.isValidEmail after trimming.
                    private boolean validateInputs() {
                        boolean valid = true;
                        tvEmailError.setVisibility(View.GONE);
                        tvPasswordError.setVisibility(View.GONE);

                        etEmail.setBackground(getResources().getDrawable(R.drawable.box));
                        etPassword.setBackground(getResources().getDrawable(R.drawable.box));

                        if (etEmail.getText().toString().trim().isEmpty()) {
                            tvEmailError.setText("پست الکترونیکی خود را وارد نکرده اید.");
                            tvEmailError.setVisibility(View.VISIBLE);
                            etEmail.setBackground(getResources().getDrawable(R.drawable.box_error));
                            valid = false;
                        } else if (!UiUtils.isValidEmail(etEmail.getText().toString().trim())) {
                            tvEmailError.setText("پست الکترونیکی معتبر نیست.");
                            tvEmailError.setVisibility(View.VISIBLE);
                            etEmail.setBackground(getResources().getDrawable(R.drawable.box_error));
                            valid = false;
                        }
                        // The password rules apply only when the password field is actually on
                        // screen; a hidden field skips them entirely.
                        if (etPassword.isShown()) {
                            if (etPassword.getText().toString().trim().isEmpty()) {
                                tvPasswordError.setText("درج کلمه عبور الزامی است.");
                                tvPasswordError.setVisibility(View.VISIBLE);
                                etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                                valid = false;
                            } else if (etPassword.getText().toString().length() < 3) {
                                tvPasswordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                                tvPasswordError.setVisibility(View.VISIBLE);
                                etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                                valid = false;
                            }
                        }
                        return valid;
                    }

                    // The email is sent untrimmed even though validation checked the trimmed
                    // value.
                    private Map<String, String> buildUpdateParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("method", HotDataLoader.ApiMethod.updateProfilePersonal.toString());
                        params.put("newPassword", etPassword.getText().toString());
                        params.put("email", etEmail.getText().toString());
                        return params;
                    }
                });

                etEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        // From API 23 on, GET_ACCOUNTS is a runtime permission: an ungranted tap
                        // only requests it, and the picker opens from this tap only when the
                        // permission is already held.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCodeProfile);
                            } else {
                                showEmailPicker(etEmail);
                            }
                        } else {
                            showEmailPicker(etEmail);
                        }
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                // The button is hidden before the request so a second tap cannot send another
                // useReward call; both outcomes call refreshViews, which shows it again if the
                // Player is still eligible.
                if (giftButton.getAnimation() != null) {
                    giftButton.getAnimation().cancel();
                }
                giftButton.clearAnimation();
                giftButton.setVisibility(View.GONE);

                new HotDataLoader.Builder(Main.this)
                        .addAuthParams(buildRewardParams())
                        .setOnError(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Main.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                refreshViews();
                            }
                        })
                        .setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                // The gift dialog shows the coin count from the success payload,
                                // and refreshViews then updates the coin counter.
                                showGiftDialog(getPayload().getSuccess().getGift());
                                refreshViews();
                            }
                        }).build().execute();
            }

            private Map<String, String> buildRewardParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.useReward.toString());
                return params;
            }
        });
        mailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvTitle.setVisibility(View.GONE);
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                tvMessage.setText("آیا میخواهید ایمیل فعال سازی مجدداً برای شما ارسال شود؟");
                tvCancel.setText("نه، ممنون");
                tvAccept.setText("بله");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        // The resend request is fired and the dialog is cancelled at once, without
                        // waiting; the result arrives later as a toast.
                        new HotDataLoader.Builder(Main.this)
                                .addAuthParams(buildResendParams())
                                .setOnError(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(Main.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                    }
                                })
                                .setOnSuccess(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(Main.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                    }
                                })
                                .build().execute();
                        dialog.cancel();
                    }

                    private Map<String, String> buildResendParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("method", HotDataLoader.ApiMethod.resendEmail.toString());
                        return params;
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });
    }

    /**
     * Collects device account names that match the platform email pattern, removing duplicates,
     * and offers them in a popup anchored under the email field; nothing appears when no account
     * matches.
     */
    private void showEmailPicker(final EditText etEmail) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        final List<String> emailAccount = new ArrayList<>();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                // The contains check keeps one row per address when several accounts share a name.
                if (!emailAccount.contains(account.name)) {
                    emailAccount.add(account.name);
                }
            }
        }
        if (emailAccount.size() > 0) {
            final ListPopupWindow popup = new ListPopupWindow(getBaseContext());
            EmailAdapter adapter = new EmailAdapter(getBaseContext());
            adapter.addAll(emailAccount);
            popup.setAdapter(adapter);
            popup.setAnchorView(etEmail);
            // Rows are 48 dp each up to three: 1 account gives 48 dp, 2 give 96 dp, and 3 or more
            // cap at 144 dp so longer lists scroll.
            popup.setHeight((int) UiUtils.dpToPx(getBaseContext(), (emailAccount.size() < 3 ? emailAccount.size() * 48 : 144)));
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a row copies that address into the field and closes the popup.
                    etEmail.setText(emailAccount.get(position));
                    popup.dismiss();
                }
            });
            popup.show();
            // The keyboard is hidden so it does not cover the popup.
            UiUtils.hideKeyboard(Main.this);
        }
    }

    /**
     * Highlights four drawer buttons in order the first time the drawer opens; the drawer stays
     * locked open until the step tagged "last" is reached.
     */
    private void showDrawerTutorial() {
        try{
            if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showCastMainMenuKey, false)) {
                // Locking keeps the highlighted buttons on screen while the tutorial points at
                // them.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                // The 500 ms delay gives the drawer time to open before the highlight targets are
                // measured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupConfig config = new PopupConfig();
                        config.setAnimationDuration(100L);
                        config.setOverlayColor(Color.parseColor("#cc000000"));
                        config.setHighlightColor(Color.WHITE);
                        config.setTextColor(Color.WHITE);
                        config.setShape(new TutorialPlainShape());
                        config.setPadding(2);
                        PopupBuilder builder = new PopupBuilder(Main.this);
                        builder.setConfig(config);
                        builder.addStep(rateButton, "از اینجا میتونی یک پنج ستاره خوشگل به برنامه ما بدی.", "حتما", null);
                        builder.addStep(shareButton, "با این گزینه میتونی برنامه رو برای دوستات بفرستی، با خیال راحت این کار رو بکن؛ حجمش خیلی کمه.", "ایول", null);
                        builder.addStep(soundButton, "اگه با صدای برنامه حال نمیکنی، میتونی از اینجا خاموشش کنی.", "خُب", null);
                        builder.addStep(logoutButton, "با این یکی هم میتونی از حساب کاربریت خارج بشی.", "اوکی", "last");
                        builder.show();
                        builder.setListener(new PopupBuilder.TutorialListener() {
                            @Override
                            public void onStep(TutorialTarget target, int currentStepIndex) {
                                // Steps are matched by their tag; only the logout step carries
                                // "last", and reaching it unlocks the drawer and marks the
                                // tutorial as shown.
                                if (String.valueOf(target.getTag()).equalsIgnoreCase("last")) {
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastMainMenuKey, true);
                                }
                            }
                        });
                    }
                }, 500);
            }
        }catch (Exception ex){
            // On any exception the drawer is unlocked and the tutorial is marked shown, so a
            // failing tutorial neither traps the drawer nor retries.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastMainMenuKey, true);
        }
    }

    /**
     * Runs a one-time walkthrough of a question dialog's parts, with the dialog made
     * non-cancelable until the step tagged "last" is reached.
     */
    void showQuestionTutorial(final Dialog dialog) {
        try{
            if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showCastOfferKey, false)) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the 1500 ms delay, the walkthrough is skipped if the dialog has
                        // been closed in the meantime.
                        if (dialog != null && dialog.isShowing()) {
                            PopupConfig config = new PopupConfig();
                            config.setAnimationDuration(100L);
                            config.setOverlayColor(Color.parseColor("#cc000000"));
                            config.setHighlightColor(Color.WHITE);
                            config.setTextColor(Color.WHITE);
                            config.setShape(new Offset(0, 0));
                            config.setPadding(2);
                            // Passing the dialog tells the popup to draw over that dialog's window
                            // instead of the activity.
                            config.setDialog(true, dialog);
                            PopupBuilder builder = new PopupBuilder(Main.this);
                            builder.setConfig(config);
                            builder.addStep(dialog.findViewById(R.id.tvTitle), "اینجا دسته بندی معما نوشته میشه.", "خُب", null);
                            builder.addStep(dialog.findViewById(R.id.tvType), "نوع معما هم اینجا نشون داده میشه. پرسشی، جاخالی، تصویری و صوتی داریم.", "عالی", null);
                            builder.addStep(dialog.findViewById(R.id.llLevel), "این نماد بهت سختی و آسونی سوال رو نشون میده.", "اوکی", null);
                            builder.addStep(dialog.findViewById(R.id.btnAccept), "اگه میخوای سوال رو حل کنی این رو انتخاب کن.", "اوکی", null);
                            builder.addStep(dialog.findViewById(R.id.btnChange), "و اگه میخوای سوال رو عوض کنی این رو.", "بریم", "last");
                            builder.addStep(dialog.findViewById(R.id.tvSolveCount), "این جا نشون میده چند نفر این معما رو حل کردن.", "اوکی", null);
                            builder.addStep(dialog.findViewById(R.id.tvSkipCount), "و این جا نشون میده چند نفر نتونستن جواب رو بدست بیارن.", "خُب", null);
                            builder.show();
                            builder.setListener(new PopupBuilder.TutorialListener() {
                                @Override
                                public void onStep(TutorialTarget target, int currentStepIndex) {
                                    // Reaching the step tagged "last" makes the dialog cancelable
                                    // again and records the key so this walkthrough does not
                                    // repeat.
                                    if (String.valueOf(target.getTag()).equalsIgnoreCase("last")) {
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setCancelable(true);
                                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastOfferKey, true);
                                    }
                                }
                            });
                        }
                    }
                }, 1500);
            }
        }catch (Exception ex){
            // An exception restores cancelability and marks the tutorial shown, the same fallback
            // used by the other tutorials.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }
            PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastOfferKey, true);
        }
    }

    /**
     * One-step tutorial pointing at the price on the price-change dialog; the dialog stays
     * non-cancelable until that step, which is tagged "last", is reached.
     */
    final void showPriceTutorial(final Dialog dialog) {
        try {
            if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showCastOfferChangeKey, false)) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            PopupConfig config = new PopupConfig();
                            config.setAnimationDuration(100L);
                            config.setOverlayColor(Color.parseColor("#cc000000"));
                            config.setHighlightColor(Color.WHITE);
                            config.setTextColor(Color.WHITE);
                            config.setShape(new TutorialPlainShape());
                            config.setPadding(2);
                            config.setDialog(true, dialog);
                            PopupBuilder builder = new PopupBuilder(Main.this);
                            builder.setConfig(config);
                            builder.addStep(dialog.findViewById(R.id.tvPrice), "راستی، اینجا تعداد سکه ای که برای تعویض ازت کم میشه رو نشون میده", "باشه", "last");
                            builder.show();
                            builder.setListener(new PopupBuilder.TutorialListener() {
                                @Override
                                public void onStep(TutorialTarget target, int currentStepIndex) {
                                    if (String.valueOf(target.getTag()).equalsIgnoreCase("last")) {
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setCancelable(true);
                                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastOfferChangeKey, true);
                                    }
                                }
                            });
                        }
                    }
                }, 1500);
            }
        } catch (Exception ex) {
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }
            PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastOfferChangeKey, true);
        }
    }

    /**
     * Maps the four known question type keys to their display labels and returns an empty string
     * for any other key; type must not be null, because equals is called on it.
     */
    String getTypeLabel(String type) {
        return type.equals("question")
                ? "پرسشی"
                : type.equals("blank")
                ? "جاخالی"
                : type.equals("picture")
                ? "تصویری"
                : type.equals("sound")
                ? "صوتی"
                : "";
    }

    /**
     * Same key set as getTypeLabel, but returns an icon drawable, and null for an unknown key.
     */
    Drawable getTypeIcon(String type) {
        return type.equals("question")
                ? getResources().getDrawable(R.drawable.ic_quote)
                : type.equals("blank")
                ? getResources().getDrawable(R.drawable.ic_blank)
                : type.equals("picture")
                ? getResources().getDrawable(R.drawable.ic_panorama)
                : type.equals("sound")
                ? getResources().getDrawable(R.drawable.ic_audiotrack)
                : null;
    }

    private void setupUi() {
        applyThemeAndFonts();
        // The floating rate button appears only after more than 15 solved questions and until any
        // rate answer is stored; for example 15 solves keeps it hidden and 16 shows it.
        if (Player.getInstance(getBaseContext()).getQuestionSolveCount() > 15 && !PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showRateKey, false)) {
            rateButton2.setVisibility(View.VISIBLE);
        } else {
            rateButton2.setVisibility(View.GONE);
        }
        // startAnimations repeats the same solve-count check to decide whether to animate this
        // button.
        startAnimations();
        showGiftTutorial();
    }

    /**
     * Shown only while a reward can be claimed and the gift tutorial has not yet been seen; its
     * single step carries the "last" tag, so reaching it records the key.
     */
    private void showGiftTutorial() {
        if (Player.getInstance(getBaseContext()).isPlayerCanUseReward() && !PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showCastGiftKey, false)) {
            PopupConfig config = new PopupConfig();
            config.setAnimationDuration(100L);
            config.setOverlayColor(Color.parseColor("#cc000000"));
            config.setHighlightColor(Color.WHITE);
            config.setTextColor(Color.WHITE);
            config.setShape(new TutorialPlainShape());
            config.setPadding(2);
            PopupBuilder builder = new PopupBuilder(Main.this);
            builder.setConfig(config);
            builder.addStep(giftButton, "هر چند ساعت یکبار این جعبه ظاهر میشه، این جعبه همیشه توش سکه داره !", "عالیه", "last");
            builder.show();
            builder.setListener(new PopupBuilder.TutorialListener() {
                @Override
                public void onStep(TutorialTarget target, int currentStepIndex) {
                    if (String.valueOf(target.getTag()).equalsIgnoreCase("last")) {
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.showCastGiftKey, true);
                    }
                }
            });
        }
    }

    /**
     * Starts the menu's entrance animations and the looping attention animations for the gift,
     * rate and menu buttons.
     */
    private void startAnimations() {
        new ViewAnimator(getBaseContext(), profileLayout, R.anim.main_profile, 600, 0).start();
        new ViewAnimator(getBaseContext(), findViewById(R.id.shadowProfile), R.anim.main_profile, 600, 0).start();
        new ViewAnimator(getBaseContext(), avatarImage, R.anim.up_2_down_60, 600, 200).start();
        new ViewAnimator(getBaseContext(), coinText, R.anim.up_2_down_40, 600, 200).start();
        new ViewAnimator(getBaseContext(), nameText, R.anim.up_2_down_40, 600, 200).start();
        new ViewAnimator(getBaseContext(), menuButton, R.anim.down_2_up_60, 600, 200).start();
        // The warning banner animates in when the email is unconfirmed or the year is -1.
        if (!Player.getInstance(getBaseContext()).isConfirmEmail() || Player.getInstance(getBaseContext()).getYear() == -1) {
            new ViewAnimator(getBaseContext(), findViewById(R.id.llError), R.anim.main_mail, 600, 600).start();
        }
        if (Player.getInstance(getBaseContext()).isPlayerCanUseReward()) {
            new ViewAnimator(getBaseContext(), giftButton, R.anim.fade_in, 600, 600).start();
            // Started 600 ms later, after the fade-in on the same button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rocks the gift icon through 6, -6, 2, -2 and 0 degrees.
                    new ViewAnimator2.AnimationBuilder(giftButton)
                            .addProperty(ViewAnimator2.ViewProperty.rotation, 6, -6, 2, -2, 0)
                            .setInterpolator(Ease.LINEAR)
                            .setDuration(700)
                            .setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE)
                            .build().start();
                }
            }, 600);
        }
        // Same threshold as setupUi, so the rate button is animated only when it was made visible
        // there.
        if (Player.getInstance(getBaseContext()).getQuestionSolveCount() > 15 && !PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.showRateKey, false)) {
            new ViewAnimator(getBaseContext(), rateButton2, R.anim.fade_in, 600, 600).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ViewAnimator2.AnimationBuilder(rateButton2)
                            .addProperty(ViewAnimator2.ViewProperty.rotation, 6, -6, 2, -2, 0)
                            .setInterpolator(Ease.LINEAR)
                            .setDuration(700)
                            .setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE)
                            .build().start();
                }
            }, 600);
        }
        new ViewAnimator(getBaseContext(), shopLayout, R.anim.main_shop, 600, 0).start();
        new ViewAnimator(getBaseContext(), findViewById(R.id.shadowShop), R.anim.main_shop, 600, 0).start();
        new ViewAnimator(getBaseContext(), shopTitleText, R.anim.down_2_up_40, 600, 200).start();
        new ViewAnimator(getBaseContext(), shopTitleText, R.anim.down_2_up_40, 600, 200).start();
        new ViewAnimator(getBaseContext(), solveButton, R.anim.main_center_button, 800, 300).start();
        new ViewAnimator(getBaseContext(), designButton, R.anim.main_center_button, 800, 400).start();
        new ViewAnimator(getBaseContext(), cupButton, R.anim.main_center_button, 800, 500).start();
        new ViewAnimator(getBaseContext(), clubButton, R.anim.main_center_button, 800, 600).start();
        // The menu button pulses on repeat until the player has opened the menu once, which sets
        // oneShotOnMainMenuKey.
        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.oneShotOnMainMenuKey, false)) {
            new ViewAnimator2.AnimationBuilder(menuButton)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 1.0f, 1.25f, 0.75f, 1.15f, 1)
                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 1.0f, 0.75f, 1.25f, 0.85f, 1)
                    .setInterpolator(Ease.QUART_OUT)
                    .setDuration(800)
                    .setStartDelay(800)
                    .setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE)
                    .build().start();
        }
    }

    /**
     * Tints the buttons with their color resources, sets fonts, colors the status bar and picks
     * the sound icon from the stored flag, which defaults to on.
     */
    private void applyThemeAndFonts() {
        rateButton.getBackground().setColorFilter(getResources().getColor(R.color.rate), PorterDuff.Mode.SRC_ATOP);
        shareButton.getBackground().setColorFilter(getResources().getColor(R.color.share), PorterDuff.Mode.SRC_ATOP);
        aboutButton.getBackground().setColorFilter(getResources().getColor(R.color.about), PorterDuff.Mode.SRC_ATOP);
        soundButton.getBackground().setColorFilter(getResources().getColor(R.color.sound), PorterDuff.Mode.SRC_ATOP);
        logoutButton.getBackground().setColorFilter(getResources().getColor(R.color.conf_mail), PorterDuff.Mode.SRC_ATOP);
        giftButton.setColorFilter(getResources().getColor(R.color.conf_mail), PorterDuff.Mode.SRC_ATOP);
        socialButton.setColorFilter(getResources().getColor(R.color.solve), PorterDuff.Mode.SRC_ATOP);
        rateButton2.setColorFilter(getResources().getColor(R.color.rate), PorterDuff.Mode.SRC_ATOP);
        menuButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Also applied in refreshViews; mutate keeps the tint local to this view.
        coinText.getCompoundDrawables()[0].mutate().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        solveButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        designButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        cupButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        clubButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        shopTitleText.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        mailText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        profileText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        nameText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        coinText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        setStatusBarColor(getResources().getColor(R.color.drawer));
        if (PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.soundEffectKey, true)) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
        } else {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
        }
    }

    /**
     * Must run before any other setup, because every listener and style call dereferences the
     * fields assigned here.
     */
    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        solveButton = (TextView) findViewById(R.id.btnSolve);
        designButton = (TextView) findViewById(R.id.btnDesign);
        cupButton = (TextView) findViewById(R.id.btnCup);
        clubButton = (TextView) findViewById(R.id.btnClub);
        rateButton = (ImageButton) findViewById(R.id.ibRate);
        rateButton2 = (ImageButton) findViewById(R.id.ibRate2);
        shareButton = (ImageButton) findViewById(R.id.ibShare);
        aboutButton = (ImageButton) findViewById(R.id.ibAbout);
        soundButton = (ImageButton) findViewById(R.id.ibSound);
        menuButton = (ImageButton) findViewById(R.id.ibMenu);
        logoutButton = (ImageButton) findViewById(R.id.ibLogout);
        giftButton = (ImageButton) findViewById(R.id.ibGift);
        socialButton = (ImageButton) findViewById(R.id.ibSocial);
        coinText = (TextView) findViewById(R.id.tvCoin);
        profileLayout = (RelativeLayout) findViewById(R.id.rlProfile);
        shopLayout = (RelativeLayout) findViewById(R.id.rlShop);
        mailText = (TextView) findViewById(R.id.tvMail);
        profileText = (TextView) findViewById(R.id.tvProfile);
        nameText = (TextView) findViewById(R.id.tvName);
        shopTitleText = (TextView) findViewById(R.id.tvShopTitle);
        avatarImage = (NetworkOriginalImageView) findViewById(R.id.ivAvatar);
        // Created through the static a(this) factory and kept for the share, rate and about
        // buttons.
        revealHelper = c.a.a.a_2.a(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is refreshed for every result, whether the child returned OK or not.
        nameText.setText(Player.getInstance(getBaseContext()).getName());
        // Only OK results are acted on; other codes leave the menu as it is, apart from the name.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeReward) {
                // A reward extra sets rewardPending so a dismiss handler can restart solving
                // later; the "score" extra decides whether the champion image shows.
                if (data != null && data.hasExtra("reward")) {
                    rewardPending = true;
                    showRewardDialog(data.getExtras().getInt("reward"), data.getExtras().getBoolean("score"));
                } else {
                    // An OK result without a reward goes straight into the next solve by
                    // simulating a tap on the solve button.
                    solveButton.performClick();
                }
            } else if (requestCode == requestCodeProfile) {
                // An OK profile or registration result re-syncs the whole menu from the Player.
                refreshViews();
            }
        }
    }

    /**
     * Shows the coins earned for a solve and, when that dialog closes, either shows waiting medals
     * or restarts solving; it also offers a link to report the question.
     */
    private void showRewardDialog(final int reward, boolean champion) {

        // Each reward dialog closes on its own until its own report link is tapped.
        reportClicked = false;
        rewardDialog = new Dialog(Main.this);
        Window window = rewardDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.setCancelable(true);

        rewardDialog.setContentView(R.layout.dialog_reward);

        TextView tvCoin = (TextView) rewardDialog.findViewById(R.id.tvCoin);
        TextView tvText = (TextView) rewardDialog.findViewById(R.id.tvText);
        TextView tvReport = (TextView) rewardDialog.findViewById(R.id.tvReport);
        ImageView ivChampions = (ImageView) rewardDialog.findViewById(R.id.ivChampions);

        tvCoin.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        tvText.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        tvReport.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        // Tints the report link's right compound drawable; the layout must provide one at index 2.
        tvReport.getCompoundDrawables()[2].mutate().setColorFilter(getResources().getColor(R.color.textHint), PorterDuff.Mode.SRC_ATOP);

        // The report link is hidden for players who are not allowed to report questions.
        if (!Player.getInstance(getBaseContext()).isCanReportQuestion()) {
            tvReport.setVisibility(View.GONE);
        }
        if (champion) {
            ivChampions.setVisibility(View.VISIBLE);
        } else {
            ivChampions.setVisibility(View.GONE);
        }

        // The reward gets a leading plus before digit conversion, for example 5 becomes "+5".
        tvCoin.setText(UiUtils.toPersianDigits("+" + reward));

        new ViewAnimator2.AnimationBuilder(rewardDialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build().start();

        // Decides the next step once the reward dialog closes, whether by tap, Back or the timer.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no medals waiting and no medal dialog open, the pending solve restarts
                // here; if a medal dialog is still open, its own dismiss handler restarts it
                // instead.
                if (!pendingMedals) {
                    if (medalDialog == null || !medalDialog.isShowing()) {
                        if (rewardPending) {
                            rewardPending = false;
                            solveButton.performClick();
                        }
                    }
                } else {
                    // Waiting medals are shown now; rewardPending stays set so the last medal
                    // dialog to close restarts solving.
                    for (Notification2 medal : Player.getInstance(getBaseContext()).getMedals()) {
                        if (!medal.isNotifi()) {
                            showMedalDialog(medal);
                        }
                    }
                }
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this cancels the effect of the 3500 ms timer, so the reward dialog stays
                // open while the report flow is in use.
                reportClicked = true;

                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Main.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.dialog_message);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvTitle.setVisibility(View.GONE);
                tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                tvMessage.setText("آیا میخواهید این سوال را برای بازبینی مجدد گزارش کنید؟");
                tvCancel.setText("منصرف شدم");
                tvAccept.setText("بله");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        // ReportQuestion opens with "after" set to true, and the confirm dialog is
                        // cancelled after the launch.
                        Intent report = new Intent(Main.this, ReportQuestion.class);
                        report.putExtra("after", true);
                        startActivity(report);
                        dialog.cancel();
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        rewardDialog.show();

        Feedback.getInstance(getBaseContext()).playReward();

        // After 3500 ms the reward dialog is dismissed unless its report link was tapped, which in
        // turn fires the dismiss handler above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!reportClicked) {
                    rewardDialog.dismiss();
                }
            }
        }, 3500);
    }

    /**
     * Shows the coins won from a gift and closes itself after 3500 ms.
     */
    private void showGiftDialog(int coin) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_gift);

        TextView tvCoin = (TextView) dialog.findViewById(R.id.tvCoin);
        TextView tvText = (TextView) dialog.findViewById(R.id.tvText);

        tvCoin.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        tvText.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());

        tvCoin.setText(UiUtils.toPersianDigits("+" + coin));

        // The refresh is tied to cancel only, which covers Back, an outside touch or an explicit
        // cancel; the timed dismiss below does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshViews();
            }
        });

        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build().start();

        dialog.show();

        Feedback.getInstance(getBaseContext()).playGift();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3500);
    }

    /**
     * Shows one medal with its value, title and image, then reports it to the server with the
     * notifiMedal method.
     */
    private void showMedalDialog(final Notification2 medal) {
        medalDialog = new Dialog(this);
        Window window = medalDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        medalDialog.setCanceledOnTouchOutside(true);
        medalDialog.setCancelable(true);

        medalDialog.setContentView(R.layout.dialog_medal);

        TextView tvCoin = (TextView) medalDialog.findViewById(R.id.tvCoin);
        TextView tvText = (TextView) medalDialog.findViewById(R.id.tvText);
        NetworkOriginalImageView ivImage = (NetworkOriginalImageView) medalDialog.findViewById(R.id.ivImage);

        tvCoin.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        tvText.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());

        // A positive medal value is shown as converted digits; zero or a negative value shows a
        // dash.
        if (medal.getMedalValue() > 0) {
            tvCoin.setText(UiUtils.toPersianDigits(String.valueOf(medal.getMedalValue())));
        } else {
            tvCoin.setText("-");
        }
        tvText.setText(UiUtils.toPersianDigits(medal.getCategoryTitle()));
        ivImage.setImageUrl(medal.getLink(), VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
        // The champions icon is set as both the placeholder and the error image for the medal
        // picture.
        ivImage.setDefaultImageResId(R.drawable.ic_champions);
        ivImage.setErrorImageResId(R.drawable.ic_champions);

        new ViewAnimator2.AnimationBuilder(medalDialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build().start();

        // If the reward dialog is already gone, closing a medal restarts the pending solve once,
        // since rewardPending is cleared before the click; closing any medal also clears
        // pendingMedals.
        medalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (rewardDialog == null || !rewardDialog.isShowing()) {
                    if (rewardPending) {
                        rewardPending = false;
                        solveButton.performClick();
                    }
                }
                pendingMedals = false;
            }
        });

        medalDialog.show();

        Feedback.getInstance(getBaseContext()).playMedal();

        // Sent with progress and error display turned off and local-only set, so it runs without
        // visible feedback.
        new HotDataLoader.Builder(Main.this)
                .setShowProgress(false).setShowErrors(false)
                .addAuthParams(buildMedalParams())
                .setLocalOnly(true)
                .build().execute();
    }

    /**
     * Only the method key is sent; no medal id is added here.
     */
    private Map<String, String> buildMedalParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.notifiMedal.toString());
        return params;
    }

    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_message);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

        tvTitle.setVisibility(View.GONE);
        tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

        tvMessage.setText("میخوای از بازی بری بیرون؟");
        tvCancel.setText("نُچ");
        tvAccept.setText("آره");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Finishing this activity is the only exit path this dialog offers.
                finish();
            }
        });

        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build().start();

        dialog.show();
    }

    /**
     * Adapter for the email picker popup; each row is one account address drawn from the
     * popup_row_center layout.
     */
    private class EmailAdapter extends ArrayAdapter<String> {

        public EmailAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own layout and never uses the
            // adapter's default row.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // The font is applied only when a row is first inflated; recycled rows keep the
                // font they already have.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_row_center, parent, false);
                    TextView tv = (TextView) convertView.findViewById(R.id.tv);
                    tv.setTypeface(FontProvider.getInstance(getContext()).getIsmLightFont());
                }

                // Text and tag are reset on every call, so a recycled row never shows the address
                // of a previous position.
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                tv.setText(getItem(position));
                tv.setTag(getItem(position));
                return convertView;
        }
    }
}
