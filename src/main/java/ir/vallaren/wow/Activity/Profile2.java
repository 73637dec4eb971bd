/*
 * Shows a player's profile and lets the signed-in player edit their own. onCreate binds the views,
 * applies fonts and then calls loadPlayer. loadPlayer compares the intent's player_id with the
 * stored Player singleton: for the own profile it fills the screen from the singleton and wires
 * the editing handlers, and for anyone else it fetches the player through HotDataLoader and wires
 * only the social links and the report link. Edits to name, gender, social ids and avatar stay in
 * activity fields until the save button sends them in one updateProfile2 request, while the
 * password, email, personal-data and resend dialogs call the server at once. The avatar grid and
 * gender picker overlays are closed by back before the activity itself finishes.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Data.Avatar;
import ir.vallaren.wow.Data.Notification2;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;
import ir.vallaren.wow.Widget.tutorial.PopupBuilder;
import ir.vallaren.wow.Widget.tutorial.PopupConfig;
import ir.vallaren.wow.Widget.tutorial.TutorialTarget;
import ir.vallaren.wow.Widget.tutorial.tutorialShape;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity for the profile screen. Its fields hold both the view references and the editable
 * profile values that the save request reads, so the view fields must be bound before any handler
 * or binder runs.
 */
public class Profile2 extends BaseActivity {

    /**
     * Grid adapter for the player's medals. Each cell shows the medal image, loaded by URL through
     * the shared Volley image loader, and the medal title, and it grows into place with a scale
     * animation each time it is bound.
     */
    private static class MedalAdapter extends ArrayAdapter<Notification2> {

        /**
         * Passes 0 as the resource id because getView inflates its own cell layout and never uses
         * ArrayAdapter's default text view.
         */
        public MedalAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows reuse the grid cell so both paths render the same view.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The typeface is set only when a cell is first inflated, because recycled cells keep
            // it; only the image and title need rebinding on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_profile_player_medal, null);
                ((TextView) convertView.findViewById(R.id.tvName)).setTypeface(FontProvider.getInstance(getContext())
                        .getIsmUltraLightFont());
            }

            ((NetworkOriginalImageView) convertView.findViewById(R.id.ivItem)).setImageUrl(getItem(position).getLink(),
                    VolleyImageManager.getInstance(getContext()).getImageLoader());

            ((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getTitle());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Runs on every bind, including recycled cells, so scrolling back to a medal replays
            // the grow-in from 40% to full size with a quartic ease-out.
            new ViewAnimator2.AnimationBuilder(convertView)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f, 1)
                    .addProperty(
                            ViewAnimator2.ViewProperty.scaleY, 0.4f, 1)
                    .setInterpolator(Ease.QUART_OUT)
                    .build().start();

            return convertView;
        }

        @Override
        public int getCount() {
            // Delegates to ArrayAdapter, so the count is the number of medals that bindProfile
            // added.
            return super.getCount();
        }
    }

    /**
     * Tapping this area is handed to ProfileDetailEditor in own-profile mode.
     */
    private LinearLayout detailLayout;
    /**
     * Gender picker panel, shown over shadowView; the intro tutorial also uses it as its first
     * target.
     */
    private LinearLayout genderLayout;
    /**
     * Overlay holding the avatar grid, the shop button and the close button; it is visible only
     * after the avatar list has loaded.
     */
    private RelativeLayout loadAvatarLayout;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private GridView medalGrid;
    private GridView avatarGrid;
    /**
     * Birth date parts copied from the player in bindProfile and sent as day, month and year by
     * the save request. Unlike most fields here they are package-visible.
     */
    int birthDay, birthMonth, birthYear;
    /**
     * Current gender choice. bindProfile seeds it and the radio handlers replace it. The save
     * request sends its enum name and the gender picker switches on it, so it has to be non-null
     * before either runs.
     */
    private Player.Gender gender;
    /**
     * Editable text values. userName changes through the name dialog and the four social ids
     * through showSocialDialog. All of them are read when the save request is built, and the
     * social ids also decide how updateSocialIcons colours the icons.
     */
    private String userName, facebookId, instagramId, twitterId, googlePlusId;
    /**
     * Ids copied from the player and sent unchanged as provinceID and footballID on save.
     */
    int footballId, provinceId;
    /**
     * Bitmap decoded from the cropper's cached image. When it is non-null, save attaches the
     * cached file and sends avatarID -1. Picking a preset avatar sets it back to null.
     */
    private Bitmap avatarBitmap;

    /**
     * Id of the profile being shown, read from the intent. It decides own or foreign mode in
     * loadPlayer and is the user sent with report requests.
     */
    private int playerId;

    /**
     * avatarView's tag holds the current avatar id as an Integer. bindProfile sets it and so does
     * picking a preset, and the save request compares it with the stored avatar id to detect a
     * change.
     */
    private NetworkOriginalImageView bigAvatarView, avatarView;
    private ImageButton loadAvatarButton, loadImageButton, closeButton,
            facebookButton, instagramButton, twitterButton, googlePlusButton, changeEmailButton;
    private TextView nameView;
    TextView provinceView, yearsView, footballView;
    private TextView femaleLabel, maleLabel,
            emailView, profileView, changePasswordView, reportPlayerView;
    private Button saveButton, shopButton;
    private ImageView genderView;
    /**
     * Dimming layer shown behind the gender picker; tapping it closes the picker without changing
     * the gender.
     */
    private View shadowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_preview);


        // Views must be bound before fonts are applied and before loadPlayer fills them, because
        // both dereference the view fields directly.
        bindViews();

        applyFonts();

        // Chooses own or foreign mode and fills the screen; this needs saveButton and the other
        // views bound in the step above.
        loadPlayer();

        initBackButton();
    }

    private void initBackButton() {
        // The header back button goes through onBackPressed, so open overlays close first, the
        // same as with the system back key.
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadPlayer() {
        // Needs an extras bundle on the starting intent, since getExtras() is dereferenced at
        // once. If the bundle exists but has no player_id, getInt yields 0.
        playerId = getIntent().getExtras().getInt("player_id");

        // Own profile: the edit controls are made visible, the account hints are set from the
        // singleton, the editing handlers are installed and the tutorial may be scheduled. None of
        // this happens for another player.
        if (playerId == Player.getInstance(getBaseContext()).getId()) {
            Player currentPlayer = Player.getInstance(getBaseContext());
            bindProfile(currentPlayer);
            saveButton.setVisibility(View.VISIBLE);
            changePasswordView.setVisibility(View.VISIBLE);
            loadAvatarButton.setVisibility(View.VISIBLE);
            loadImageButton.setVisibility(View.VISIBLE);
            // Runs before setupClickListeners so the email and personal-data links already have
            // the right visibility when their handlers are attached.
            updateAccountState(currentPlayer);
            updateSocialIcons();
            setupClickListeners();
            // Last in this branch because the tutorial targets genderLayout and saveButton, and
            // saveButton has just been made visible.
            showIntroDialog();
        } else {
            // Foreign profile: the player's details are fetched with getUserDetail for playerId,
            // passing a cache time of 600000 (ten minutes if counted in milliseconds).
            new HotDataLoader.Builder(Profile2.this)
                    .addAuthParams(buildUserDetailParams(playerId))
                    .setCacheTime(600000L)
                    .setOnError(new DataRunnable() {
                        @Override
                        public void run() {
                            // On failure the server's message and code go into the toast and the
                            // activity finishes, since there is no player to show.
                            UiUtils.showToast(getBaseContext(), getPayload()
                                    .getError().getMessage(), getPayload().getError().getCode());
                            finish();
                        }
                    })
                    .setOnSuccess(new DataRunnable() {
                        @Override
                        public void run() {
                            // On success the returned player fills the screen and the report link
                            // appears. The social buttons get the read-only handlers, so nothing
                            // on this screen can be saved.
                            Player currentPlayer = getPayload()
                                    .getSuccess().getPlayer();
                            bindProfile(currentPlayer);
                            reportPlayerView.setVisibility(View.VISIBLE);
                            updateSocialIcons();
                            setupSocialClicks();
                        }
                    }).build().execute();
        }
    }

    /**
     * Schedules a two-step tutorial over the gender panel and the save button. It only runs while
     * the showCastProfileKey preference is still false, and the flag is set once the last step is
     * reached.
     */
    private void showIntroDialog() {
        try {
            // The flag defaults to false, so a player who has never reached the last step sees the
            // tutorial again on each visit to their own profile.
            if (!PreferenceStore.getInstance(getBaseContext())
                    .getBoolean(PreferenceStore.showCastProfileKey,
                    false)) {

                // Waits 500 ms on the handler of the calling (main) thread before building the
                // popup, so it runs after onCreate has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupConfig config = new PopupConfig();
                        config.setAnimationDuration(100L);
                        // The colour #cc000000 is black with alpha 0xcc (204 of 255), about 80%
                        // opaque.
                        config.setOverlayColor(Color.parseColor("#cc000000"));
                        config.setTextColor(Color.WHITE);
                        config.setDismissTextColor(Color.WHITE);
                        config.setShape(new tutorialShape.Offset(0, 0));
                        config.setPadding(2);

                        // The popup is built on this activity, the same instance whose views serve
                        // as targets.
                        PopupBuilder popup = new PopupBuilder(Profile2.this);
                        popup.setConfig(config);

                        // The first step highlights the gender panel and passes null as its tag,
                        // so reaching it does not mark the tutorial as seen.
                        popup.addStep(genderLayout, "برای ویرایش هر چیزی توی این صفحه فقط لازمه روی اون" +
                                "  «تپ»  کنی.\n\n\n" +
                                "تپ کردن مترادف است با: لمس کردن، زدن و فشار دادن", "\u062e\u064c\u0628", null);
                        // Only this step carries the tag last, which the step listener below
                        // checks before saving the flag.
                        popup.addStep(saveButton, "برای ارسال تغییرات پروفایل به سرور بازی باید حتما این دکمه رو تپ کنی.",
                                "اوکی", "last");
                        popup.show();
                        popup.setListener(new PopupBuilder.TutorialListener() {
                            // String.valueOf turns a null tag into the text null. The first step
                            // therefore compares null with last and does nothing, and only the
                            // save step sets the flag.
                            @Override
                            public void onStep(TutorialTarget target, int position) {

                                // the tutorial is marked as seen once its last step is reached
                                if (String.valueOf(target.getTag()).equalsIgnoreCase("last")) {
                                    PreferenceStore.getInstance(getBaseContext())
                                            .putBoolean(PreferenceStore.showCastProfileKey, true);
                                }
                            }
                        });
                    }
                }, 500L);

            }
        } catch (Exception e) {
            // A failure while reading the flag or scheduling the popup sets the flag, so the
            // tutorial is not attempted again. Exceptions thrown later inside the delayed runnable
            // happen outside this try and are not caught here.
            PreferenceStore.getInstance(getBaseContext())
                    .putBoolean(PreferenceStore.showCastProfileKey, true);
        }
    }

    /**
     * Colours each social button by whether its id passes UiUtils.isMeaningful: grey when it does
     * not, full colour when it does. Called after binding in both modes and after the social
     * dialog stores new ids.
     */
    private void updateSocialIcons() {
        ColorMatrix noColorMat = new ColorMatrix();
        // Saturation 0 turns every pixel grey. The saturation 1 matrix below is the identity, so
        // applying it shows the icon's own colours while still setting a filter.
        noColorMat.setSaturation(0);

        ColorMatrix colorMat = new ColorMatrix();
        colorMat.setSaturation(1);

        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(noColorMat);
        ColorMatrixColorFilter coloredFilter = new ColorMatrixColorFilter(colorMat);

        if (UiUtils.isMeaningful(instagramId)) {
            instagramButton.setColorFilter(coloredFilter);
        } else {
            instagramButton.setColorFilter(grayFilter);
        }

        if (UiUtils.isMeaningful(facebookId)) {
            facebookButton.setColorFilter(coloredFilter);
        } else {
            facebookButton.setColorFilter(grayFilter);
        }

        if (UiUtils.isMeaningful(twitterId)) {
            twitterButton.setColorFilter(coloredFilter);
        } else {
            twitterButton.setColorFilter(grayFilter);
        }

        if (UiUtils.isMeaningful(googlePlusId)) {
            googlePlusButton.setColorFilter(coloredFilter);
        } else {
            googlePlusButton.setColorFilter(grayFilter);
        }
    }

    /**
     * Sets the two account hints for the own profile: the unconfirmed-email link with its change
     * button, and the link for adding personal data when no email is stored. It is called at load
     * and again after personal data is saved.
     */
    private void updateAccountState(Player currentPlayer) {

        // Shown only when an email exists but has not been confirmed; a player without an email
        // gets the personal-data link instead.
        if ((!currentPlayer.isConfirmEmail() && UiUtils.isNotEmpty(currentPlayer.getEmail()))) {
            emailView.setVisibility(View.VISIBLE);
            changeEmailButton.setVisibility(View.VISIBLE);
        } else {
            emailView.setVisibility(View.GONE);
            changeEmailButton.setVisibility(View.GONE);
        }

        // Only a null email shows the personal-data link. profileView's click handler repeats this
        // null check against the stored player.
        if (currentPlayer.getEmail() == null) {
            profileView.setVisibility(View.VISIBLE);
        } else {
            profileView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the read-only handlers for another player's profile. Each social button opens that
     * service for the stored id, the report link asks support to review the player, and the gender
     * icon names the gender in a toast.
     */
    private void setupSocialClicks(){
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button whose id is not meaningful does nothing when tapped, which matches the
                // grey filter from updateSocialIcons.
                if (UiUtils.isMeaningful(instagramId)) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    try {
                        // instagramIntent returns null when no package info comes back and throws
                        // NameNotFoundException when Instagram is not installed; both lead to the
                        // same not-found toast.
                        Intent likeIng = instagramIntent(getPackageManager(), instagramId);
                        if (likeIng != null) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            startActivity(likeIng);
                        } else {
                            UiUtils.showToast(Profile2.this, "اینستاگرام پیدا نشد", 0);
                        }
                    } catch (Exception e) {
                        UiUtils.showToast(Profile2.this, "اینستاگرام پیدا نشد", 0);
                    }
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isMeaningful(facebookId)) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    try {
                        // facebookIntent always returns an intent, for the app when it has a
                        // launch intent and for the website otherwise. The catch covers
                        // startActivity failing, for example when no activity can handle the
                        // intent.
                        Intent likeIng = facebookIntent(getPackageManager(), facebookId);
                        if (likeIng != null) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            startActivity(likeIng);
                        } else {
                            UiUtils.showToast(Profile2.this, "فیسبوک پیدا نشد", 0);
                        }
                    } catch (Exception e) {
                        UiUtils.showToast(Profile2.this, "فیسبوک پیدا نشد", 0);
                    }
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isMeaningful(twitterId)) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    try {
                        // Same pattern as Facebook: a deep link into the Twitter app when it can
                        // be launched, otherwise the web profile.
                        Intent likeIng = twitterIntent(getPackageManager(), twitterId);
                        if (likeIng != null) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            startActivity(likeIng);
                        } else {
                            UiUtils.showToast(Profile2.this, "تویتر پیدا نشد", 0);
                        }
                    } catch (Exception e) {
                        UiUtils.showToast(Profile2.this, "تویتر پیدا نشد", 0);
                    }
                }
            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isMeaningful(googlePlusId)) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    try {
                        // Same pattern again. Both branches of googlePlusIntent use the web host
                        // and differ only in the package pin and the path.
                        Intent likeIng = googlePlusIntent(getPackageManager(), googlePlusId);
                        if (likeIng != null) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            startActivity(likeIng);
                        } else {
                            UiUtils.showToast(Profile2.this, "گوگل\u200cپلاس پیدا نشد", 0);
                        }
                    } catch (Exception e) {
                        UiUtils.showToast(Profile2.this, "گوگل\u200cپلاس پیدا نشد", 0);
                    }
                }
            }
        });

        // Report link: asks for confirmation in a message dialog, then posts reportPlayer for this
        // profile's playerId. The result is only shown as a toast.
        reportPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                // requestFeature has to come before setContentView, or the window rejects the
                // call. Each dialog in this activity keeps that order.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the dialog layout's own shape show without
                // the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_message);

                TextView title = (TextView) dialog.findViewById(R.id.tvTitle),
                        message = (TextView) dialog.findViewById(R.id.tvMessage),
                        accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel);

                // The shared dialog_message layout has a title that this dialog hides; it uses
                // only the message and the two buttons.
                title.setVisibility(View.GONE);
                message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                message.setText("آیا میخواد این کاربر را برای بازبینی اطلاعات به بخش پشتیبانی معرفی کنید؟");

                cancel.setText("منصرف شدم");
                accept.setText("بله");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        // The dialog closes before the request is sent, so the result arrives as a
                        // toast over the activity.
                        dialog.cancel();

                        new HotDataLoader.Builder(Profile2.this)
                                .addAuthParams(buildReportParams())
                                .setOnError(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        // Errors carry a server message and code that
                                        // UiUtils.showToast receives together.
                                        UiUtils.showToast(Profile2.this,
                                                getPayload().getError().getMessage(), getPayload().getError().getCode());
                                    }
                                }).setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Profile2.this,
                                        getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                            }
                        }).build().execute();
                    }

                    private Map<String, String> buildReportParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("method", HotDataLoader.ApiMethod.reportPlayer.toString());
                        // Reports the profile owner, not the signed-in player, because playerId
                        // comes from the starting intent.
                        params.put("userID", String.valueOf(playerId));

                        return params;
                    }
                });

                // Grows the dialog's base view from half size with a bounce over 500 ms. It is
                // started before show(), as in the other dialogs here.
                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();

            }
        });

        // Read-only gender icon: a tap names the gender in a toast, and there is no toast when
        // gender is neither male nor female, for example null.
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                if (gender == Player.Gender.male) {
                    UiUtils.showToast(getBaseContext(), "پسر", Toast.LENGTH_SHORT);
                } else if (gender == Player.Gender.female) {
                    UiUtils.showToast(getBaseContext(), "دختر", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds an Instagram view intent for the given user through the _u path and pins it to the
     * Instagram package. getPackageInfo throws NameNotFoundException when the package is absent,
     * so the caller has to catch it.
     */
    private static Intent instagramIntent(PackageManager packageManager, String instagramPage) throws PackageManager.NameNotFoundException {

        Intent likeIng = null;

        PackageInfo info = packageManager.getPackageInfo("com.instagram.android", 0);
        if (info != null) {
            likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setData(Uri.parse("http://instagram.com/_u/" + instagramPage));
            likeIng.setPackage("com.instagram.android");
        }

        return likeIng;
    }

    /**
     * Uses the fb page scheme, pinned to the Facebook package, when that app has a launch intent.
     * Otherwise it falls back to the public web page for the same id, which a browser can open.
     */
    private static Intent facebookIntent(PackageManager packageManager, String facebookPage) {

        Intent likeIng;

        if (packageManager.getLaunchIntentForPackage("com.facebook.katana") != null) {
            likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setData(Uri.parse("fb://page/" + facebookPage));
            likeIng.setPackage("com.facebook.katana");
        } else {
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookPage));
        }

        return likeIng;
    }

    /**
     * Uses the app's screen_name query when the Twitter app can be launched, otherwise the web
     * profile path for the same name.
     */
    private static Intent twitterIntent(PackageManager packageManager, String twitterPage) {

        Intent likeIng;

        if (packageManager.getLaunchIntentForPackage("com.twitter.android") != null) {
            likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setData(Uri.parse("twitter://user?screen_name=" + twitterPage));
            likeIng.setPackage("com.twitter.android");
        } else {
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterPage));
        }

        return likeIng;
    }

    /**
     * Both branches use the same web host. The app branch ends the path with a slash and is pinned
     * to the Google+ package, and the browser branch opens the posts page.
     */
    private static Intent googlePlusIntent(PackageManager packageManager, String googlePlusId) {

        Intent likeIng;

        if (packageManager.getLaunchIntentForPackage("com.google.android.apps.plus") != null) {
            likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setData(Uri.parse("https://plus.google.com/" + googlePlusId + "/"));
            likeIng.setPackage("com.google.android.apps.plus");
        } else {
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + googlePlusId + "/posts"));
        }

        return likeIng;
    }

    /**
     * Wires the editing handlers for the own profile. Dialogs for name, gender, social ids and
     * avatar change only activity fields and views, and the save button later gathers those fields
     * into one updateProfile2 request. Password, email, personal data and the email resend call
     * the server right away.
     */
    private void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile2.this);

                // The builder is kept in a variable so the image file can be attached
                // conditionally before build().
                HotDataLoader.Builder loader = new HotDataLoader.Builder(Profile2.this)
                        .addAuthParams(buildProfileParams())
                        .setOnError(new DataRunnable() {
                            @Override
                            public void run() {
                                // A failed save leaves the screen open with all edits in place, so
                                // the player can retry.
                                UiUtils.showToast(Profile2.this,
                                        getPayload().getError().getMessage(), getPayload().getError().getCode());
                            }
                        }).setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Profile2.this,
                                        getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                // After a successful save the shared image manager is reset and
                                // the activity finishes; the new values are not written into the
                                // local Player here.
                                VolleyImageManager.getInstance(getBaseContext()).reset();
                                finish();
                            }
                        });

                // A picked photo is uploaded from the cropper's cached file, and the bitmap only
                // serves as the signal. The path must stay the same as the one onActivityResult
                // reads.
                if (avatarBitmap != null) {
                    loader.setImageFile(new File(getCacheDir() + "/image.png"));
                }

                loader.build().execute();
            }

            // Builds the updateProfile2 request from the activity fields, not from the views, so
            // each dialog has to store its value into a field before save is tapped.
            private Map<String, String> buildProfileParams() {
                Map<String, String> params = new HashMap<>();

                params.put("method", HotDataLoader.ApiMethod.updateProfile2.toString());

                // Social ids come straight from the fields and may be null when never set. HashMap
                // accepts null values, so they are put as they are.
                params.put("name", userName);
                params.put("facebook", facebookId);
                params.put("instagram", instagramId);
                params.put("twitter", twitterId);
                params.put("googlePlus", googlePlusId);
                params.put("provinceID", String.valueOf(provinceId));
                params.put("footballID", String.valueOf(footballId));

                // a newly picked preset avatar is sent by id, otherwise avatarID is -1
                if (avatarBitmap == null && (int) avatarView.getTag() != Player.getInstance(getBaseContext()).getAvatarId()) {
                    // Example: stored avatar id 5, preset 12 picked and no photo gives avatarID 12
                    // and avatar false. With a photo picked, or with the tag still 5, the request
                    // carries avatarID -1 and avatar true.
                    params.put("avatarID", String.valueOf((int) avatarView.getTag()));
                    params.put("avatar", String.valueOf(false));
                } else {
                    params.put("avatarID", String.valueOf(-1));
                    params.put("avatar", String.valueOf(true));
                }

                // Birth date parts are sent exactly as bindProfile copied them.
                params.put("day", String.valueOf(birthDay));
                params.put("month", String.valueOf(birthMonth));
                params.put("year", String.valueOf(birthYear));
                // gender.name() throws when gender is null, so this relies on bindProfile having
                // supplied a gender.
                params.put("gender", gender.name());

                return params;
            }
        });

        // The detail area's clicks go to ProfileDetailEditor, which receives this activity.
        detailLayout.setOnClickListener(new ProfileDetailEditor(Profile2.this));

        // Opens the gender picker over the dimming layer and pre-checks the radio that matches the
        // current gender. A switch on a null enum throws, so this also relies on gender being set.
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                shadowView.setVisibility(View.VISIBLE);
                genderLayout.setVisibility(View.VISIBLE);

                switch (gender) {
                    case female:
                        femaleRadio.setChecked(true);
                        maleRadio.setChecked(false);
                        break;
                    case male:
                        femaleRadio.setChecked(false);
                        maleRadio.setChecked(true);
                        break;
                }

                // Grows the picker from half size with a bounce over 500 ms each time it opens.
                new ViewAnimator2.AnimationBuilder(genderLayout)
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();
            }
        });

        // Tapping outside the picker closes it and leaves gender unchanged.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGenderPicker();
            }
        });

        // Picking a radio sets the gender field and the icon, unchecks the other radio explicitly
        // and closes the picker. The change stays local until save is tapped.
        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                gender = Player.Gender.female;
                genderView.setImageResource(R.drawable.ic_female);
                maleRadio.setChecked(false);
                hideGenderPicker();
            }
        });

        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                gender = Player.Gender.male;
                genderView.setImageResource(R.drawable.ic_male);
                femaleRadio.setChecked(false);
                hideGenderPicker();
            }
        });

        // Labels forward to their radio with performClick, so tapping the text runs the same
        // handler, including the click sound.
        femaleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleRadio.performClick();
            }
        });

        maleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleRadio.performClick();
            }
        });

        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile2.this);

                openChangePasswordDialog();
            }

            // Builds the change-password dialog. Its accept handler validates locally, including
            // that the old password matches the copy stored in the Player singleton, before
            // posting changePassword.
            private void openChangePasswordDialog(){
                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_change_password);

                final EditText password = (EditText) dialog.findViewById(R.id.etPassword),
                        newPassword = (EditText) dialog.findViewById(R.id.etNewPassword);

                TextView accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel),
                        passwordError = (TextView) dialog.findViewById(R.id.tvPasswordError),
                        newPasswordError = (TextView) dialog.findViewById(R.id.tvNewPasswordError);

                password.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                newPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                passwordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                newPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        // Nothing is sent while validation fails, and the error texts stay on
                        // screen until the next attempt.
                        if (validateInputs()) {
                            new HotDataLoader.Builder(Profile2.this)
                                    .addAuthParams(buildChangePasswordParams())
                                    .setOnError(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Profile2.this,
                                                    getPayload().getError().getMessage(), getPayload().getError().getCode());
                                        }
                                    }).setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    // The new password is written into the singleton and persisted
                                    // only after the server accepts it, so the local copy, which
                                    // validateInputs checks against, follows the server.
                                    Player.getInstance(getBaseContext()).setPassword(newPassword.getText().toString());
                                    Player.saveToPreferences(getBaseContext(), Player.getInstance(getBaseContext()));
                                    UiUtils.showToast(Profile2.this,
                                            getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                    dialog.cancel();
                                }
                            }).build().execute();
                        }
                    }

                    // Resets both fields to the normal style, then runs every check so all errors
                    // show at once; any failed check makes it return false.
                    private boolean validateInputs() {
                        boolean passed = true;

                        passwordError.setVisibility(View.GONE);
                        newPasswordError.setVisibility(View.GONE);

                        password.setBackground(getResources().getDrawable(R.drawable.box));
                        newPassword.setBackground(getResources().getDrawable(R.drawable.box));

                        // The old password is rejected when it is empty after trimming, or when it
                        // is not exactly equal to the stored password; that second comparison does
                        // not trim.
                        if (password.getText().toString().trim().isEmpty()) {
                            passed = false;

                            passwordError.setText("کلمه عبور خود را وارد کنید.");
                            passwordError.setVisibility(View.VISIBLE);

                            password.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (!password.getText().toString().equals(Player.getInstance(getBaseContext()).getPassword())) {
                            passed = false;

                            passwordError.setText("کلمه عبور معتبر نیست.");
                            passwordError.setVisibility(View.VISIBLE);

                            password.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        // The new password is rejected when blank, or when shorter than 3
                        // characters counting untrimmed text. Three spaces therefore fail as
                        // blank, while a space followed by two letters passes.
                        if (newPassword.getText().toString().trim().isEmpty()) {
                            passed = false;

                            newPasswordError.setText("کلمه عبور جدید را وارد کنید.");
                            newPasswordError.setVisibility(View.VISIBLE);

                            newPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (newPassword.getText().toString().length() < 3) {
                            passed = false;

                            newPasswordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                            newPasswordError.setVisibility(View.VISIBLE);

                            newPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        // Rejects a new password identical to the old one. The comparison is
                        // exact, so abc and abc fail while abc and ABC pass; it only runs when
                        // both fields hold text.
                        if (!password.getText().toString().trim().isEmpty() && !newPassword.getText().toString().trim().isEmpty() &&
                                newPassword.getText().toString().equals(password.getText().toString())) {
                            passed = false;

                            newPasswordError.setText("کلمه عبور جدید تکراری است.");
                            newPasswordError.setVisibility(View.VISIBLE);

                            newPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        return passed;
                    }

                    // Sends the old and new passwords exactly as typed, without trimming.
                    private Map<String, String> buildChangePasswordParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("method", HotDataLoader.ApiMethod.changePassword.toString());
                        params.put("oldPassword", password.getText().toString());
                        params.put("newPassword", newPassword.getText().toString());

                        return params;
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        // Personal-data link: opens the email and password dialog only while the stored player has
        // no email, and otherwise hides itself.
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                if (Player.getInstance(getBaseContext()).getEmail() == null) {
                    openSetPersonalDialog();
                } else {
                    profileView.setVisibility(View.GONE);
                }
            }

            // Builds the dialog that gives an account without email an email and a password, sent
            // together with updateProfilePersonal.
            private void openSetPersonalDialog(){
                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_set_personal);

                final EditText password = (EditText) dialog.findViewById(R.id.etPassword),
                        email = (EditText) dialog.findViewById(R.id.etEmail);

                TextView accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel),
                        emailError = (TextView) dialog.findViewById(R.id.tvEmailError),
                        passwordError = (TextView) dialog.findViewById(R.id.tvPasswordError);

                password.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                email.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                emailError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                passwordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        // Nothing is sent until the email, and the password when visible, pass
                        // validateInputs.
                        if (validateInputs()) {
                            new HotDataLoader.Builder(Profile2.this)
                                    .addAuthParams(buildPersonalParams())
                                    .setOnError(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Profile2.this,
                                                    getPayload().getError().getMessage(), getPayload().getError().getCode());
                                        }
                                    }).setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(Profile2.this,
                                            getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                    // On success the singleton gets the entered password and email
                                    // and is persisted. updateAccountState then refreshes the
                                    // hints, which hides this link because the email is no longer
                                    // null.
                                    Player currentPlayer = Player.getInstance(getBaseContext());
                                    currentPlayer.setPassword(password.getText().toString());
                                    currentPlayer.setEmail(email.getText().toString());
                                    Player.saveToPreferences(getBaseContext(), currentPlayer);
                                    dialog.cancel();
                                    updateAccountState(currentPlayer);
                                }
                            }).build().execute();
                        }
                    }

                    private boolean validateInputs() {
                        boolean passed = true;

                        emailError.setVisibility(View.GONE);
                        passwordError.setVisibility(View.GONE);

                        email.setBackground(getResources().getDrawable(R.drawable.box));
                        password.setBackground(getResources().getDrawable(R.drawable.box));

                        // The email is rejected when blank after trimming or when
                        // UiUtils.isValidEmail rejects the trimmed text; the untrimmed text is
                        // what gets sent.
                        if (email.getText().toString().trim().isEmpty()) {
                            passed = false;

                            emailError.setText("پست الکترونیکی خود را وارد نکرده اید.");
                            emailError.setVisibility(View.VISIBLE);

                            email.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (!UiUtils.isValidEmail(email.getText().toString().trim())) {
                            passed = false;

                            emailError.setText("پست الکترونیکی معتبر نیست.");
                            emailError.setVisibility(View.VISIBLE);

                            email.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        // The password is checked only when its field is shown on screen, so a
                        // hidden field lets the email pass on its own.
                        if (password.isShown()) {
                            if (password.getText().toString().trim().isEmpty()) {
                                passed = false;

                                passwordError.setText("درج کلمه عبور الزامی است.");
                                passwordError.setVisibility(View.VISIBLE);

                                password.setBackground(getResources().getDrawable(R.drawable.box_error));
                            } else if (password.getText().toString().length() < 3) {
                                passed = false;

                                passwordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                                passwordError.setVisibility(View.VISIBLE);

                                password.setBackground(getResources().getDrawable(R.drawable.box_error));
                            }
                        }

                        return passed;
                    }

                    private Map<String, String> buildPersonalParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("method", HotDataLoader.ApiMethod.updateProfilePersonal.toString());

                        params.put("newPassword", password.getText().toString());
                        params.put("email", email.getText().toString());

                        return params;
                    }
                });

                // Tapping the email field offers the device's account emails. From API 23 on,
                // GET_ACCOUNTS is requested at runtime first, and the list appears on a later tap
                // once it has been granted.
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) !=
                                    PackageManager.PERMISSION_GRANTED) {

                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                                        2000);
                            } else {
                                showEmailAccounts(email);
                            }
                        } else {
                            showEmailAccounts(email);
                        }
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        // Unconfirmed-email link: after confirmation it posts resendEmail. The dialog closes right
        // after the request starts, and the result comes back as a toast.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_message);

                TextView title = (TextView) dialog.findViewById(R.id.tvTitle),
                        message = (TextView) dialog.findViewById(R.id.tvMessage),
                        accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel);

                title.setVisibility(View.GONE);
                message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                message.setText("آیا میخواهید ایمیل فعال سازی مجدداً برای شما ارسال شود؟");

                cancel.setText("نه، ممنون");
                accept.setText("بله");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        new HotDataLoader.Builder(Profile2.this)
                                .addAuthParams(buildResendParams())
                                .setOnError(new DataRunnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(Profile2.this,
                                                getPayload().getError().getMessage(), getPayload().getError().getCode());
                                    }
                                }).setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Profile2.this,
                                        getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                            }
                        }).build().execute();

                        dialog.cancel();
                    }

                    // resendEmail carries only the method; the loader's addAuthParams handles the
                    // rest.
                    private Map<String, String> buildResendParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("method", HotDataLoader.ApiMethod.resendEmail.toString());

                        return params;
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        // Own profile: all four social buttons open the same editing dialog instead of a service
        // page. setupSocialClicks is not called in this mode, so these are the only handlers on
        // them.
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSocialDialog();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSocialDialog();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSocialDialog();
            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSocialDialog();
            }
        });

        // Edits the display name locally. The accepted text goes into userName and nameView, and
        // reaches the server only with save.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_set_name);

                TextView message = (TextView) dialog.findViewById(R.id.tvMessage),
                         nameError = (TextView) dialog.findViewById(R.id.tvNameError);

                final EditText name = (EditText) dialog.findViewById(R.id.etName);

                TextView email = (TextView) dialog.findViewById(R.id.tvEmail),
                        accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel);

                message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                nameError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                name.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

                // Pre-fills the field from userName, so a name edited earlier but not yet saved
                // appears here.
                name.setText(userName);

                // Shows the stored email under the name when it is meaningful; otherwise the email
                // view keeps the visibility its layout gives it.
                String emailText = Player.getInstance(getBaseContext()).getEmail();
                if (UiUtils.isMeaningful(emailText)) {
                    email.setText(emailText);
                    email.setVisibility(View.VISIBLE);
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        if (validateInputs()) {
                            userName = name.getText().toString();
                            nameView.setText(userName);
                            dialog.cancel();
                        }
                    }

                    private boolean validateInputs() {
                        boolean passed = true;

                        nameError.setVisibility(View.GONE);

                        name.setBackground(getResources().getDrawable(R.drawable.box));

                        // Only a blank name is rejected, and the accepted value is stored
                        // untrimmed.
                        if (name.getText().toString().trim().isEmpty()) {
                            passed = false;

                            nameError.setText("نام خود را وارد نکرده اید.");
                            nameError.setVisibility(View.VISIBLE);

                            name.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        return passed;
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        // Changes the account email through changeEmail. The field is pre-filled with the current
        // email, and an unchanged value is rejected.
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                final Dialog dialog = new Dialog(Profile2.this);
                Window window = dialog.getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_set_email);

                TextView emailError = (TextView) dialog.findViewById(R.id.tvEmailError),
                        message = (TextView) dialog.findViewById(R.id.tvMessage);

                // Read once when the dialog opens; the unchanged check compares with the email as
                // it was at that moment.
                final String currentEmail = Player.getInstance(getBaseContext()).getEmail();

                final EditText email = (EditText) dialog.findViewById(R.id.etEmail);

                TextView accept = (TextView) dialog.findViewById(R.id.tvAccept),
                        cancel = (TextView) dialog.findViewById(R.id.tvCancel);

                message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                emailError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                email.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

                email.setText(currentEmail);

                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) !=
                                    PackageManager.PERMISSION_GRANTED) {

                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                                        2000);
                            } else {
                                showEmailAccounts(email);
                            }
                        } else {
                            showEmailAccounts(email);
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        dialog.cancel();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feedback.getInstance(getBaseContext()).playClick();

                        if (validateInputs()) {
                            new HotDataLoader.Builder(Profile2.this)
                                    .addAuthParams(buildEmailParams())
                                    .setOnError(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Profile2.this,
                                                    getPayload().getError().getMessage(), getPayload().getError().getCode());
                                        }
                                    }).setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(Profile2.this,
                                            getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                    // On success only a toast shows and the dialog closes; the
                                    // singleton's email is left as it was.
                                    dialog.cancel();
                                }
                            }).build().execute();
                        }
                    }

                    private boolean validateInputs() {
                        boolean passed = true;

                        emailError.setVisibility(View.GONE);

                        email.setBackground(getResources().getDrawable(R.drawable.box));

                        if (email.getText().toString().trim().isEmpty()) {
                            passed = false;

                            emailError.setText("پست الکترونیکی خود را وارد نکرده اید.");
                            emailError.setVisibility(View.VISIBLE);

                            email.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (email.getText().toString().trim().equalsIgnoreCase(currentEmail)) {
                            passed = false;

                            emailError.setText("ایمیل وارد شده تغییری نکرده است.");
                            emailError.setVisibility(View.VISIBLE);

                            email.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        return passed;
                    }

                    private Map<String, String> buildEmailParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("method", HotDataLoader.ApiMethod.changeEmail.toString());
                        params.put("email", email.getText().toString());

                        return params;
                    }
                });

                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build().start();

                dialog.show();
            }
        });

        // Fetches the player's available avatars with getPlayerAvatar. The overlay opens only once
        // they arrive and the grid gets a new adapter filled with them; on error only a toast
        // shows.
        loadAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile2.this);

                new HotDataLoader.Builder(Profile2.this)
                        .addAuthParams(buildAvatarParams())
                        .setOnError(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Profile2.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                            }
                        }).setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {

                        // Shows the overlay, then grows the shop and close buttons from 40% to
                        // full size.
                        loadAvatarLayout.setVisibility(View.VISIBLE);

                        new ViewAnimator2.AnimationBuilder(shopButton)
                                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f, 1)
                                .addProperty(
                                        ViewAnimator2.ViewProperty.scaleY, 0.4f, 1)
                                .setInterpolator(Ease.QUART_OUT)
                                .build().start();

                        new ViewAnimator2.AnimationBuilder(closeButton)
                                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f, 1)
                                .addProperty(
                                        ViewAnimator2.ViewProperty.scaleY, 0.4f, 1)
                                .setInterpolator(Ease.QUART_OUT)
                                .build().start();

                        // A new adapter is made on each load. hideAvatarPicker clears it, so every
                        // opening fetches the list again.
                        AvatarAdapter adapter = new AvatarAdapter(getBaseContext());

                        adapter.addAll(getPayload().getSuccess().getPlayerAvatars());

                        avatarGrid.setAdapter(adapter);
                    }
                }).build().execute();
            }

            private Map<String, String> buildAvatarParams() {
                Map<String, String> params = new HashMap<>();

                params.put("method", HotDataLoader.ApiMethod.getPlayerAvatar.toString());

                return params;
            }

            // Grid adapter for avatars. Each cell stores its Avatar as the view tag, and the
            // grid's item click handler reads the link and id back from it.
            class AvatarAdapter extends ArrayAdapter<Avatar> {

                public AvatarAdapter(Context context) {
                    super(context, 0);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return getView(position, convertView, parent);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_select_avatar_item, null);
                    }

                    ((NetworkOriginalImageView) convertView.findViewById(R.id.ivItem)).setImageUrl(getItem(position).getLink(),
                            VolleyImageManager.getInstance(getBaseContext()).getImageLoader());

                    // The tag is set on every bind, not only on inflation, so a recycled cell
                    // always refers to the avatar it currently shows.
                    convertView.setTag(getItem(position));

                    // Flips each cell in around the X axis from -100 degrees to flat on every
                    // bind.
                    new ViewAnimator2.AnimationBuilder(convertView)
                            .addProperty(ViewAnimator2.ViewProperty.rotationX, -100f, 0)
                            .setInterpolator(Ease.QUART_OUT)
                            .build().start();

                    return convertView;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }
            }
        });

        // Close button and the overlay background both close the picker; only the button plays a
        // click.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                hideAvatarPicker();
            }
        });

        loadAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideAvatarPicker();
            }
        });

        // Picking a preset closes the overlay and clears any picked photo so save sends the
        // preset's id. It then shows the preset in both avatar views and stores its id as
        // avatarView's tag for the comparison in the save request.
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideAvatarPicker();

                avatarBitmap = null;

                Avatar item = (Avatar) view.getTag();

                avatarView.setImageUrl(item.getLink(),
                        VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
                bigAvatarView.setImageUrl(item.getLink(),
                        VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
                avatarView.setTag(item.getId());
            }
        });

        // Opens the shop and closes the overlay, so the profile returns without the grid.
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                Intent shop = new Intent(Profile2.this, Shop.class);
                startActivity(shop);
                hideAvatarPicker();
            }
        });

        // Photo upload depends on the player's isCanLoadImage flag. Allowed players open
        // ImageCropper in circle mode with request code 2000, after the storage permission on API
        // 23 and up; everyone else gets the inactive-feature dialog.
        loadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                if (Player.getInstance(getBaseContext()).isCanLoadImage()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // Request code 1000 is matched in onRequestPermissionsResult, which
                            // opens the cropper once the permission is granted.
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1000);
                        } else {
                            Intent cropper = new Intent(Profile2.this, ImageCropper.class);
                            cropper.putExtra("mode", "circle");
                            startActivityForResult(cropper, 2000);
                        }
                    } else {
                        Intent cropper = new Intent(Profile2.this, ImageCropper.class);
                        cropper.putExtra("mode", "circle");
                        startActivityForResult(cropper, 2000);
                    }
                } else {
                    showInactiveDialog();
                }
            }
        });
    }

    /**
     * Tells the player the feature is not enabled for their account and offers the shop instead.
     * It is used for photo upload and social editing.
     */
    private void showInactiveDialog() {
        final Dialog dialog = new Dialog(Profile2.this);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_message);

        TextView title = (TextView) dialog.findViewById(R.id.tvTitle),
                message = (TextView) dialog.findViewById(R.id.tvMessage),
                accept = (TextView) dialog.findViewById(R.id.tvAccept),
                cancel = (TextView) dialog.findViewById(R.id.tvCancel);

        title.setVisibility(View.GONE);
        message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

        message.setText("این قابلیت برای حساب کاربری شما فعال نیست.");

        cancel.setText("بعداً میام");
        accept.setText("هایپرمارکت");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                dialog.cancel();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();

                // Opens the shop on top of this screen, then closes the dialog.
                Intent shopIntent = new Intent(Profile2.this,
                        Shop.class);
                startActivity(shopIntent);

                dialog.cancel();
            }
        });

        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build().start();

        dialog.show();
    }

    /**
     * Hides both the dimming layer and the picker without touching the gender.
     */
    private void hideGenderPicker() {
        shadowView.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the adapter drops the loaded avatars, so the next opening has to fetch them again.
     */
    private void hideAvatarPicker() {
        loadAvatarLayout.setVisibility(View.GONE);
        avatarGrid.setAdapter(null);
    }

    /**
     * Only players with the social flag may edit ids; everyone else gets the inactive dialog. The
     * dialog pre-fills meaningful ids, and on accept stores all four fields and recolours the
     * icons. The values go to the server only with save.
     */
    private void showSocialDialog() {
        if (Player.getInstance(getBaseContext()).isSocial()) {
            Feedback.getInstance(getBaseContext()).playClick();

            final Dialog dialog = new Dialog(Profile2.this);
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_set_social);

            TextView message = (TextView) dialog.findViewById(R.id.tvMessage);

            final TextView instagram = (TextView) dialog.findViewById(R.id.etInstagram),
                    facebook = (TextView) dialog.findViewById(R.id.etFacebook),
                    twitter = (TextView) dialog.findViewById(R.id.etTwitter),
                    googlePlus = (TextView) dialog.findViewById(R.id.etGooglePlus),
                    accept = (TextView) dialog.findViewById(R.id.tvAccept),
                    cancel = (TextView) dialog.findViewById(R.id.tvCancel);

            message.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
            cancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
            accept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
            instagram.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
            facebook.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
            twitter.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
            googlePlus.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

            // Ids that are not meaningful are not copied in, so those fields keep whatever the
            // layout starts them with.
            if (UiUtils.isMeaningful(instagramId))
                instagram.setText(instagramId);

            if (UiUtils.isMeaningful(facebookId))
                facebook.setText(facebookId);

            if (UiUtils.isMeaningful(twitterId))
                twitter.setText(twitterId);

            if (UiUtils.isMeaningful(googlePlusId))
                googlePlus.setText(googlePlusId);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    dialog.cancel();
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Feedback.getInstance(getBaseContext()).playClick();
                    // Each id takes its field text as typed, and an empty field becomes an empty
                    // string rather than null.
                    instagramId = instagram.getText().toString();
                    facebookId = facebook.getText().toString();
                    twitterId = twitter.getText().toString();
                    googlePlusId = googlePlus.getText().toString();

                    updateSocialIcons();
                    dialog.cancel();
                }
            });

            new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                    .setInterpolator(Ease.BOUNCE_OUT)
                    .setDuration(500)
                    .build().start();

            dialog.show();
        } else showInactiveDialog();
    }

    /**
     * Adapter for the account-email popup. Each row is inflated against the parent without
     * attaching and shows one address in the light font.
     */
    private class EmailAccountAdapter extends ArrayAdapter<String> {

        public EmailAccountAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.popup_row_center, parent, false
                );

                ((TextView) convertView.findViewById(R.id.tv)).setTypeface(FontProvider
                        .getInstance(getContext()).getIsmLightFont());
            }

            TextView text = (TextView) convertView.findViewById(R.id.tv);
            text.setText(getItem(position));
            text.setTag(getItem(position));

            return convertView;
        }
    }

    /**
     * Gathers the distinct account names that match Patterns.EMAIL_ADDRESS. When there are any, it
     * shows them in a modal popup anchored to the given field, and picking one fills the field;
     * with no matches nothing appears.
     */
    private void showEmailAccounts(final EditText email) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        AccountManager accountManager = AccountManager.get(Profile2.this);

        // Callers request GET_ACCOUNTS at runtime on API 23 and up before reaching this call.
        Account[] accounts = accountManager.getAccounts();

        final ArrayList<String> emails = new ArrayList<>();

        for (Account account : accounts) {
            String possibleEmail = account.name;
            if (emailPattern.matcher(possibleEmail).matches()) {
                // Skips duplicates, so an address held by several account types appears only once,
                // in first-seen order.
                if (!emails.contains(possibleEmail))
                    emails.add(possibleEmail);
            }
        }

        if (emails.size() > 0) {
            final ListPopupWindow popup = new ListPopupWindow(getBaseContext());

            EmailAccountAdapter adapter = new EmailAccountAdapter(getBaseContext());
            adapter.addAll(emails);
            popup.setAdapter(adapter);
            // Height example: two matches give 2 × 48 = 96 dp, while five exceed the cap and get
            // 144 dp, leaving the rest to scroll.
            popup.setAnchorView(email);
            // at most three rows of 48dp are shown
            popup.setHeight((int) UiUtils
                    .dpToPx(getBaseContext(), emails.size() < 3 ? emails.size() * 48 : 144));
            // A modal popup takes outside touches for itself, so they dismiss it instead of
            // reaching the dialog below.
            popup.setModal(true);

            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Feedback.getInstance(getBaseContext()).playClick();

                    // Indexes the original list, which matches adapter positions because the
                    // adapter was filled from the same list in the same order.
                    email.setText(emails.get(position));
                    popup.dismiss();
                }
            });

            popup.show();

            UiUtils.hideKeyboard(Profile2.this);
        }
    }

    /**
     * Builds the getUserDetail request for one user id. It is static because it needs nothing from
     * the activity.
     */
    private static Map<String,
            String> buildUserDetailParams(int playerId) {
        Map<String, String> params = new HashMap<>();

        params.put("method", HotDataLoader.ApiMethod.getUserDetail.toString());
        params.put("userID", String.valueOf(playerId));

        return params;
    }

    /**
     * Fills the views from a player and copies the editable values into the fields that save
     * reads. It serves both modes, so on another player's profile those fields hold that player's
     * values.
     */
    private void bindProfile(Player currentPlayer) {
        nameView.setText(currentPlayer.getName());
        provinceView.setText(currentPlayer.getProvince());

        // persianDecadeName turns the birth year into a label, and a null or empty label falls
        // back to the unspecified text.
        String year = UiUtils.persianDecadeName(currentPlayer.getYear());
        if (year != null && year.length() > 0) {
            yearsView.setText(year);
        } else {
            yearsView.setText("نامشخص");
        }

        // An unset or empty football team shows the same unspecified text.
        if (currentPlayer.getFootball() != null && currentPlayer.getFootball().length() > 0) {
            footballView.setText(currentPlayer.getFootball());
        } else {
            footballView.setText("نامشخص");
        }

        // The gender icon changes only for male or female; any other value keeps the layout's
        // icon.
        if (currentPlayer.getGender() == Player.Gender.female) {
            genderView.setImageResource(R.drawable.ic_female);
        } else if (currentPlayer.getGender() == Player.Gender.male) {
            genderView.setImageResource(R.drawable.ic_male);
        }

        avatarView.setImageUrl(currentPlayer.getAvatar(),
                VolleyImageManager.getInstance(getBaseContext()).getImageLoader());

        bigAvatarView.setImageUrl(currentPlayer.getAvatar(),
                VolleyImageManager.getInstance(getBaseContext()).getImageLoader());

        // Saturation 0.3 keeps about 30% of the big background avatar's colour, so it reads as
        // muted behind the small avatar.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.3f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        bigAvatarView.setColorFilter(filter);

        // A new adapter on each bind replaces any medals shown before.
        MedalAdapter adapter = new MedalAdapter(getBaseContext());
        adapter.addAll(currentPlayer.getMedals());
        medalGrid.setAdapter(adapter);


        // These copies become the starting values that dialogs change and save sends.
        birthDay = currentPlayer.getDay();
        birthMonth = currentPlayer.getMonth();
        birthYear = currentPlayer.getYear();
        gender = currentPlayer.getGender();
        userName = currentPlayer.getName();
        facebookId = currentPlayer.getFacebook();
        instagramId = currentPlayer.getInstagram();
        twitterId = currentPlayer.getTwitter();
        googlePlusId = currentPlayer.getGooglePlus();
        footballId = currentPlayer.getFootballId();
        provinceId = currentPlayer.getProvinceId();

        // The id is stored as the view's tag because the save request compares it with the stored
        // id to tell whether a preset was picked.
        avatarView.setTag(currentPlayer.getAvatarId());
    }

    /**
     * Sets typefaces and tints. It has to run after bindViews because every line dereferences a
     * bound view.
     */
    private void applyFonts() {
        nameView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        provinceView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        yearsView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        footballView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        femaleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        maleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        emailView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        profileView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        changePasswordView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        reportPlayerView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        saveButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        shopButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

        // Index 2 of getCompoundDrawables is the right-hand drawable, so these text views need one
        // there or the call dereferences null.
        changePasswordView.getCompoundDrawables()[2].setColorFilter(getResources()
                .getColor(R.color.profile), PorterDuff.Mode.SRC_ATOP);
        reportPlayerView.getCompoundDrawables()[2].setColorFilter(getResources()
                        .getColor(R.color.light_gray), PorterDuff.Mode.SRC_ATOP);

        // SRC_ATOP tints the button backgrounds while keeping the alpha of their shapes.
        shopButton.getBackground().setColorFilter(getResources()
                .getColor(R.color.profileShopButton), PorterDuff.Mode.SRC_ATOP);
        closeButton.getBackground().setColorFilter(getResources()
                .getColor(R.color.profileCloseBSL), PorterDuff.Mode.SRC_ATOP);

        // The status bar takes the same profile colour as the password link's icon.
        setStatusBarColor(getResources()
                .getColor(R.color.profile));
    }

    /**
     * Looks up every view once and keeps it in a field. The casts have to match the types in the
     * profile_preview layout, or the lookup throws ClassCastException.
     */
    private void bindViews() {
        bigAvatarView = (NetworkOriginalImageView) findViewById(R.id.ivBigAvatar);
        avatarView = (NetworkOriginalImageView) findViewById(R.id.ivAvatar);
        loadAvatarButton = (ImageButton) findViewById(R.id.ibLoadAvatar);
        loadImageButton = (ImageButton) findViewById(R.id.ibLoadImage);
        closeButton = (ImageButton) findViewById(R.id.ibClose);
        facebookButton = (ImageButton) findViewById(R.id.ibFacebook);
        instagramButton = (ImageButton) findViewById(R.id.ibInstagram);
        twitterButton = (ImageButton) findViewById(R.id.ibTwitter);
        googlePlusButton = (ImageButton) findViewById(R.id.ibGooglePlus);
        changeEmailButton = (ImageButton) findViewById(R.id.ibChangeEmail);

        nameView = (TextView) findViewById(R.id.tvUser);
        provinceView = (TextView) findViewById(R.id.tvProvince);
        yearsView = (TextView) findViewById(R.id.tvYears);
        footballView = (TextView) findViewById(R.id.tvFootball);
        femaleLabel = (TextView) findViewById(R.id.tvFemale);
        maleLabel = (TextView) findViewById(R.id.tvMale);
        emailView = (TextView) findViewById(R.id.tvMail);
        profileView = (TextView) findViewById(R.id.tvProfile);
        changePasswordView = (TextView) findViewById(R.id.tvChangePassword);
        reportPlayerView = (TextView) findViewById(R.id.tvReportPlayer);

        genderView = (ImageView) findViewById(R.id.ivGender);

        shadowView = findViewById(R.id.vShadow);

        detailLayout = (LinearLayout) findViewById(R.id.llDetail);
        genderLayout = (LinearLayout) findViewById(R.id.llGender);
        loadAvatarLayout = (RelativeLayout) findViewById(R.id.rlLoadAvatar);

        femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
        maleRadio = (RadioButton) findViewById(R.id.rbMale);

        medalGrid = (GridView) findViewById(R.id.gvMedal);
        avatarGrid = (GridView) findViewById(R.id.gvMain);

        saveButton = (Button) findViewById(R.id.btnSave);
        shopButton = (Button) findViewById(R.id.btnShop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the cropper leaves its result in the cache directory
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            // The same path that the save request uploads, so the preview and the upload use one
            // file.
            String path = this.getCacheDir() + "/image.png";
            if (new File(path).exists()) {
                // Uri.parse on a plain path gives a path-only Uri, so getPath returns the same
                // path.
                Uri imageUri = Uri.parse(path);

                // decodeFile returns null when the file cannot be decoded. avatarBitmap is then
                // null, save treats that as no photo, and the avatar views keep their images.
                avatarBitmap = BitmapFactory.decodeFile(imageUri.getPath());

                if (avatarBitmap != null) {
                    avatarView.setImageBitmap(avatarBitmap);
                    bigAvatarView.setImageBitmap(avatarBitmap);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request (1000) resumes an action. GET_ACCOUNTS requests use 2000, which
        // is not handled here, so the email field needs another tap once it is granted.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent cropper = new Intent(Profile2.this, ImageCropper.class);
            cropper.putExtra("mode", "circle");
            startActivityForResult(cropper, 2000);
        }
    }

    /**
     * Back closes the avatar overlay first, then the gender picker, and only then leaves. The back
     * sound plays in every case.
     */
    @Override
    public void onBackPressed() {
        Feedback.getInstance(getBaseContext()).playBack();

        if (loadAvatarLayout.isShown()) {
            hideAvatarPicker();
        } else if (genderLayout.isShown()) {
            hideGenderPicker();
        } else {
            super.onBackPressed();
        }
    }
}
