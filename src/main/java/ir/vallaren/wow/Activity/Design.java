/*
 * Runs a form screen where the user designs a riddle of one of four kinds picked on the toggle
 * switch (sound, picture, blank or question), or edits an existing one when the intent carries a
 * questionID extra. On start it binds and styles the views and requests the category list through
 * HotDataLoader. Only once that request succeeds does it load the question being edited and
 * download that question's media into the cache. Attached audio and pictures pass through two
 * fixed cache files, audio.mp3 and image.png, which the pick results, the download task, playback,
 * validation and sending all use. The send button runs every check, marks each failing field, and
 * posts the form with the matching cache file; a success closes the screen.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ir.vallaren.wow.Data.Category;
import ir.vallaren.wow.Data.Question2;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Widget.ToggleSwitch;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Design extends BaseActivity {

    //region Private
    private Button sendButton;
    /**
     * Holds the categories plus a trailing hint entry; the selected row view's tag carries the
     * category ID that is sent.
     */
    private Spinner categorySpinner;
    /**
     * Checked positions 0 to 3 stand for sound, picture, blank and question; getModelName and
     * every switch below rely on that order.
     */
    private ToggleSwitch modelSwitch;
    private EditText questionInput;
    private EditText answerInput;
    private EditText helpInput;
    private ImageButton ruleButton;
    private TextView downloadText;
    private TextView infoText;

    /**
     * Container for the photo view, the music controls and the add-music button; it is shown for
     * sound and picture, and it gets the error background when the file is missing.
     */
    private RelativeLayout questionLayout;

    //Photo and music pick views
    private ImageButton addMusicButton;
    private ImageView photoView;

    //Music Views
    private LinearLayout musicLayout;
    private ImageButton musicActionButton;
    private TextView playerNowText;
    private TextView playerEndText;

    /**
     * Its max is set to the track duration in milliseconds, so its progress is the playback
     * position in the same unit.
     */
    private ProgressBar fileProgress;
    /**
     * Shows the download percentage while an edited question's media is fetched.
     */
    private CircularProgressView downloadProgress;
    private TextView categoryErrorText;
    private TextView modelErrorText;
    private TextView questionErrorText;
    private TextView fileErrorText;
    private TextView answerErrorText;
    private TextView helpErrorText;
    //endregion

    //region Fields
    private List<Category> categories;
    /**
     * Size of the category list including the appended hint, so categoryCount - 1 is the hint's
     * position.
     */
    private int categoryCount;
    /**
     * Set only when the intent carries questionID; buildParams sends it along with the edit
     * method.
     */
    private int questionId;
    /**
     * Null whenever no track is playing; the polling thread ends once this field no longer points
     * at its own player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Decoded picture; null means none has been chosen, which fails validation for a picture
     * riddle.
     */
    private Bitmap photo = null;
    /**
     * Package whose absence makes the download link appear; it is also passed in the details URI
     * that the link opens.
     */
    private String cutterPackageName = "com.beka.tools.mp3cutter";
    /**
     * Non-null only after the edit detail has loaded; it switches buildParams to the edit method
     * and tells the download task which model it handles.
     */
    private Question2 question = null;
    //endregion

    //region Setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design);
        // bindViews must come first because initContent and setupListeners both read the view
        // fields it fills.
        bindViews();
        initContent();
        setupListeners();
    }
    /**
     * Attaches every click and toggle handler; the handlers share the player, photo and question
     * fields with the rest of the activity.
     */
    private void setupListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opening the rules stores the one-shot flag, and animateViews checks that flag before it
        // starts the rule button's endless wobble when this screen is next created.
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.oneShotOnDesignRuleKey, true);
                startActivity(new Intent(Design.this, DesignRule.class));
            }
        });
        // Every toggle change first hides all model-specific views, clears errors, resets the
        // photo placeholder and stops any playing track, and only then shows what the new position
        // needs, so nothing left over from the previous model stays on screen.
        modelSwitch.setOnToggleSwitchChangeListener(new ToggleSwitch.ToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, final View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Design.this);
                // The music layout is hidden here too, so a sound riddle fails validation again
                // until a new pick or download shows the layout.
                addMusicButton.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                downloadText.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                resetErrorViews();
                photoView.setImageResource(R.drawable.ic_library_photo);
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photoView.setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
                // The placeholder means no photo, so a picture riddle asks for one again.
                photo = null;
                // Playback is stopped because its controls are about to be hidden; clearing the
                // field also ends the polling thread.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    musicActionButton.setImageResource(R.drawable.ic_play_music);
                    playerNowText.setText("00:00");
                    playerEndText.setText("00:00");
                    fileProgress.setProgress(0);
                }

                switch (position) {
                    case 0://Sound
                        addMusicButton.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);
                        // The download link appears only when the cutter package is not installed.
                        if (!UiUtils.isPackageInstalled(getBaseContext(), cutterPackageName))
                            downloadText.setVisibility(View.VISIBLE);
                        // Each model has its own preference flag, and once the user taps the note
                        // the infoText handler sets that flag, so the note stays hidden on later
                        // visits.
                        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoSoundKey, false)) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("فایل های صوتی نباید بیشتر از 500 کیلوبایت بیشتر باشند.");
                        }
                        break;
                    case 1://Picture
                        photoView.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);
                        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoPictureKey, false)) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("تصاویر باید باید فاقد هر گونه نام، نشان یا علامتی باشند.");
                        }
                        break;
                    case 2://Blank
                        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoBlankKey, false)) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("در سوال های جای خالی حتما باید پاسخ در سوال نوشته شود، سیستم به صورت خودکار جای خالی را تشخیص خواهد داد.");
                        }
                        break;
                    case 3://Question
                        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoQuestionKey, false)) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("در متن معما و راهنمای آن استفاده از حروف و اعداد فارسی مجاز است اما در پاسخ معما فقط مجاز به استفاده از حروف فارسی هستید.");
                        }
                        break;
                }

            }
        });
        // Sends only when validateInput passes; the loader posts the parameters from buildParams,
        // plus a file for sound or picture.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Design.this);
                if (validateInput()) {
                    // An error payload shows its message and code in a toast and leaves the form
                    // open; a success shows the server's message and closes the screen.
                    HotDataLoader.Builder builder = new HotDataLoader.Builder(Design.this).addAuthParams(buildParams()).setOnError(new DataRunnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(Design.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                        }
                    }).setOnSuccess(new DataRunnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(Design.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                            finish();
                        }
                    });
                    // Blank and question riddles attach no file; sound and picture attach the
                    // cache file that a pick left there or that the edit download wrote.
                    switch (modelSwitch.getCheckedTogglePosition()) {
                        case 0:
                            builder.setImageFile(new File(getCacheDir() + "/audio.mp3"));
                            break;
                        case 1:
                            builder.setImageFile(new File(getCacheDir() + "/image.png"));
                            break;
                    }
                    builder.build().execute();
                }
            }
            //region Private
            private boolean validateInput() {
                // Runs every check rather than stopping at the first failure, so all problems show
                // at once; each failing field gets its error text and the error background.
                boolean isValid = true;

                // Errors from the previous attempt are cleared first, so only the current failures
                // show.
                resetErrorViews();

                // The hint entry sits last, at categoryCount - 1, so having it selected means no
                // real category was chosen.
                if (categorySpinner.getSelectedItemPosition() == categoryCount - 1 ) {
                    categoryErrorText.setText("دسته بندی معما را انتخاب نکرده اید.");
                    categoryErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(categorySpinner, R.drawable.box_error);
                    isValid = false;
                }

                // The question checks form one chain, so at most one question error shows; the
                // empty check trims the text, but the 512 limit counts the raw text including
                // outer spaces.
                if (questionInput.getText().toString().trim().isEmpty()) {
                    questionErrorText.setText("معما را وارد نکرده اید.");
                    questionErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(questionInput, R.drawable.box_error);
                    isValid = false;
                }
                else if (questionInput.getText().toString().length() > 512) {
                    questionErrorText.setText("متن معما بیشتر از حد مجاز است.");
                    questionErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(questionInput, R.drawable.box_error);
                    isValid = false;
                }
                else if(questionInput.getText().toString().contains("  ")) {
                    questionErrorText.setText("در معما نمیتوانید از فاصله پشت سر هم استفاده کنید.");
                    questionErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(questionInput, R.drawable.box_error);
                    isValid = false;
                }
                else if (getModelName().equals("blank")) {
                    // Reached only when the earlier question checks pass: a blank riddle's answer
                    // must appear word for word in the question, so "the sky is blue" with answer
                    // "blue" passes while answer "red" marks both fields; an empty answer is left
                    // to the answer checks.
                    if (!questionInput.getText().toString().contains(answerInput.getText().toString()) && !answerInput.getText().toString().trim().isEmpty()) {
                        questionErrorText.setText("پاسخ معما را در متن معما بنویسید.");
                        questionErrorText.setVisibility(View.VISIBLE);
                        UiUtils.setBackgroundKeepPadding(questionInput, R.drawable.box_error);
                        answerErrorText.setText("پاسخ باید در متن معما نوشته شده باشد.");
                        answerErrorText.setVisibility(View.VISIBLE);
                        UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                        isValid = false;
                    }
                }
                // photo is set by a cropper result or by the edit download, and cleared by any
                // toggle change.
                if (getModelName().equals("picture")) {
                    if (photo == null) {
                        fileErrorText.setText("تصویر بارگذاری نشده است.");
                        fileErrorText.setVisibility(View.VISIBLE);
                        UiUtils.setBackgroundKeepPadding(questionLayout, R.drawable.box_error);
                        isValid = false;
                    }
                }

                if (getModelName().equals("sound")) {
                    // Sound needs both a visible music layout and the cached audio file; the
                    // layout becomes visible only after a successful pick or download.
                    if (!musicLayout.isShown() || !new File(getCacheDir() + "/audio.mp3").exists()) {
                        fileErrorText.setText("صوت بارگذاری نشده است.");
                        fileErrorText.setVisibility(View.VISIBLE);
                        UiUtils.setBackgroundKeepPadding(questionLayout, R.drawable.box_error);
                        isValid = false;
                    }
                }

                // The answer checks also form one chain; the minimum counts the trimmed text, so
                // "ab" fails, and "ab cd" (trimmed length 5) passes.
                if (answerInput.getText().toString().trim().isEmpty()) {
                    answerErrorText.setText("پاسخ معما را وارد نکرده اید.");
                    answerErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    isValid = false;
                } else if(answerInput.getText().toString().trim().length() < 3) {
                    answerErrorText.setText("پاسخ باید حداقل سه حرف باشد.");
                    answerErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    isValid = false;
                } else if(answerInput.getText().toString().replace(" ", "").length() > 14) {
                    // Spaces are removed before counting, so "abc def ghi jk" (11 letters) passes
                    // while 15 letters fail however they are split by spaces.
                    answerErrorText.setText("پاسخ باید حداکثر چهارده حرف باشد.");
                    answerErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    isValid = false;
                } else if(answerInput.getText().toString().contains("  ")) {
                    answerErrorText.setText("در پاسخ نمیتوانید از فاصله پشت سر هم استفاده کنید.");
                    answerErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    isValid = false;
                } else if(answerInput.getText().toString().equals(helpInput.getText().toString()) && !helpInput.getText().toString().trim().isEmpty()) {
                    // The answer and help may match only when the help is blank; the comparison
                    // uses the raw texts, so two texts that differ only in outer spaces pass.
                    answerErrorText.setText("راهنما و پاسخ نباید یکسان باشند.");
                    answerErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    helpErrorText.setText("راهنما و پاسخ نباید یکسان باشند.");
                    helpErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(helpInput, R.drawable.box_error);
                    isValid = false;
                }
                // The help checks run on their own after the answer chain; the empty check trims,
                // but the 128 limit counts the raw text.
                if (helpInput.getText().toString().trim().isEmpty()) {
                    helpErrorText.setText("راهنمای حل معما را وارد نکرده اید.");
                    helpErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(helpInput, R.drawable.box_error);
                    isValid = false;
                }
                else if (helpInput.getText().toString().length() > 128) {
                    helpErrorText.setText("متن راهنما بیشتر از حد مجاز است.");
                    helpErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(helpInput, R.drawable.box_error);
                    isValid = false;
                }
                // getModelName returns an empty string for any position outside 0 to 3, and that
                // is reported as no model chosen.
                if (getModelName().length() == 0) {
                    modelErrorText.setText("لطفا یکی از گزینه های زیر را انتخاب کنید.");
                    modelErrorText.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(modelSwitch, R.drawable.box_error);
                    isValid = false;
                }
                return isValid;
            }
            // Any exception, such as a missing selected view or a missing tag, makes this return
            // null instead of a partial map.
            private Map<String, String> buildParams() {
                Map<String, String> result = null;
                try {
                    result = new HashMap<>();
                    // A loaded question switches the request from designing a new riddle to
                    // editing that question by its ID.
                    if (question == null)
                        result.put("method", HotDataLoader.ApiMethod.designQuestion.toString());
                    else{
                        result.put("method", HotDataLoader.ApiMethod.editQuestion.toString());
                        result.put("questionID", String.valueOf(questionId));
                    }
                    // Reads the category ID from the tag that CategoryAdapter set on the selected
                    // row view.
                    result.put("questionCategoryID", String.valueOf(((Integer) categorySpinner.getSelectedView().getTag()).intValue()));
                    result.put("model", getModelName());
                    // The texts are trimmed before sending, whereas some length checks above count
                    // the raw text.
                    result.put("question", questionInput.getText().toString().trim());
                    result.put("answer", answerInput.getText().toString().trim());
                    result.put("help", helpInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }
            // Maps the toggle position to the model name used by validation and by the request;
            // any other position gives an empty string.
            private String getModelName() {
                String result = "";
                switch (modelSwitch.getCheckedTogglePosition()) {
                    case 0:
                        result = "sound";
                        break;
                    case 1:
                        result = "picture";
                        break;
                    case 2:
                        result = "blank";
                        break;
                    case 3:
                        result = "question";
                        break;
                }
                return result;
            }
            //endregion
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Design.this);
                // Opens the cropper with request code 1000; onActivityResult then reads image.png
                // from the cache.
                startActivityForResult(new Intent(Design.this, ImageCropper.class) , 1000);
            }
        });
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Design.this);
                // From Android 6 on, read-storage permission is asked for at runtime first, and
                // once it is granted onRequestPermissionsResult opens the file manager; older
                // versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                    }
                    else{
                        startActivityForResult(new Intent(Design.this, FileManager.class) , 2000);
                    }
                }else{
                    startActivityForResult(new Intent(Design.this, FileManager.class) , 2000);
                }
            }
        });
        // Works as a play/stop toggle: with no player it plays the cached audio, and otherwise it
        // stops playback and resets the display.
        musicActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Design.this);
                if (mediaPlayer == null) {
                    try {
                        // The stream is closed right after setDataSource takes its descriptor,
                        // before prepare.
                        FileInputStream fis = new FileInputStream(getCacheDir() + "/audio.mp3");
                        FileDescriptor fd = fis.getFD();
                        if (fd != null){
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(fd);
                            fis.close();
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // A final copy lets the thread compare itself against the field and
                            // stop once a stop, a completion or a new track replaces it.
                            final MediaPlayer player = mediaPlayer;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Polls once a second until the track ends or the player field
                                    // no longer holds this player, after stop or completion. A
                                    // player released between the check and the calls ends it too.
                                    try {
                                        while(mediaPlayer == player && player.getCurrentPosition() < player.getDuration())
                                        {
                                            try {
                                                Thread.sleep(1000);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (mediaPlayer != null) {
                                                                // The position in milliseconds becomes mm:ss; for
                                                                // example, 75,400 ms gives 75 s, so m = 1 and s =
                                                                // 15, shown as "01:15".
                                                                int curTime = mediaPlayer.getCurrentPosition() / 1000;
                                                                int m = curTime / 60;
                                                                int s = curTime % 60;
                                                                playerNowText.setText(String.format("%s:%s", new DecimalFormat("00").format(m), new DecimalFormat("00").format(s)));
                                                                fileProgress.setProgress(mediaPlayer.getCurrentPosition());
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IllegalStateException ignored) {
                                    }
                                }
                            }).start();
                            // On completion the player is released and the field cleared, which
                            // ends the polling loop and resets the controls for the next play.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.stop();
                                    mp.release();
                                    mediaPlayer = null;
                                    musicActionButton.setImageResource(R.drawable.ic_play_music);
                                    playerNowText.setText("00:00");
                                    playerEndText.setText("00:00");
                                    fileProgress.setProgress(0);
                                }
                            });
                            // The duration sets the end label and the bar's max; a 185,000 ms
                            // track shows "03:05" and the bar runs from 0 to 185000.
                            int seconds = mediaPlayer.getDuration() / 1000;
                            int m = seconds / 60;
                            int s = seconds % 60;
                            playerEndText.setText(String.format("%s:%s", new DecimalFormat("00").format(m), new DecimalFormat("00").format(s)));
                            fileProgress.setMax(mediaPlayer.getDuration());
                            musicActionButton.setImageResource(R.drawable.ic_stop_music);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // A file that cannot play leaves no player behind, so the next tap tries again.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }
                else {
                    // Stopping releases the player and clears the field, so the next tap builds a
                    // new player from the file.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    musicActionButton.setImageResource(R.drawable.ic_play_music);
                    playerNowText.setText("00:00");
                    playerEndText.setText("00:00");
                    fileProgress.setProgress(0);
                }
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Acts only when the checked package is installed, opening its details URI for the
                // cutter package; a failure to launch is only logged.
                if (UiUtils.isPackageInstalled(getBaseContext(), "com.farsitel.bazaar")){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=" + cutterPackageName));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the note as seen for the current model only, so notes for the other models
                // still show.
                switch (modelSwitch.getCheckedTogglePosition()) {
                    case 0:
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.infoSoundKey ,true);
                        break;
                    case 1:
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.infoPictureKey ,true);
                        break;
                    case 2:
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.infoBlankKey ,true);
                        break;
                    case 3:
                        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.infoQuestionKey ,true);
                        break;
                }
                infoText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides every error text and restores the normal box background, keeping each view's padding.
     */
    private void resetErrorViews() {
        categoryErrorText.setVisibility(View.GONE);
        modelErrorText.setVisibility(View.GONE);
        questionErrorText.setVisibility(View.GONE);
        fileErrorText.setVisibility(View.GONE);
        answerErrorText.setVisibility(View.GONE);
        helpErrorText.setVisibility(View.GONE);
        UiUtils.setBackgroundKeepPadding(categorySpinner, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(questionInput, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(questionLayout, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(helpInput, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(modelSwitch, R.drawable.box);

    }
    /**
     * Runs before the listeners are attached; the category request is asynchronous, and the edited
     * question loads only after the categories arrive.
     */
    private void initContent() {
        applyTypefaces();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Setup model switch
        String rawModels[] = getResources().getStringArray(R.array.model);
        // Each label uses the same string for both its text and its value.
        List<ToggleSwitch.ToggleLabel> models = new ArrayList<>();
        for(int i = 0; i < rawModels.length; i++)
            models.add(new ToggleSwitch.ToggleLabel(rawModels[i], rawModels[i]));
        modelSwitch.setLabels(models);
        modelSwitch.setWeightSum(models.size());
        // Starts on the last label; the note shown below is the one the toggle handler uses for
        // the question model at position 3.
        modelSwitch.setCheckedTogglePosition( models.size() - 1);

        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoQuestionKey, false)) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText("در متن معما و راهنمای آن استفاده از حروف و اعداد فارسی مجاز است اما در پاسخ معما فقط مجاز به استفاده از حروف فارسی هستید.");
        }

        // An error payload shows a toast and closes the screen; a failure closes it without a
        // message.
        new HotDataLoader.Builder(this).addAuthParams(buildCategoryParams()).setOnError(new DataRunnable() {
            @Override
            public void run() {
                UiUtils.showToast(Design.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                finish();
            }
        }).setOnSuccess(new DataRunnable() {
            @Override
            public void run() {
                // The hint is appended after the server's categories so it sits last, where
                // CategoryAdapter.getCount keeps it out of the drop-down.
                categories = getPayload().getSuccess().getCategories();
                // Hint entry shown as the initial selection
                Category category = new Category();
                category.setTitle("دسته بندی معما را انتخاب کنید");
                categories.add(category);
                categoryCount = categories.size();

                CategoryAdapter adapter = new CategoryAdapter(getBaseContext());
                adapter.addAll(categories);
                categorySpinner.setAdapter(adapter);
                // Selecting the last index shows the hint as the initial choice, which validation
                // treats as no category.
                categorySpinner.setSelection(categories.size() - 1);

                // Called from here so that loadQuestion's category matching finds the loaded list.
                loadQuestion();
            }
        }).setOnFailure(new DataRunnable() {
            @Override
            public void run() {
                finish();
            }
        }).build().execute();

        // The entry animation runs while the category request is still in flight.
        animateViews();

        // The rules screen opens on top while firstLoadDesignKey reads true, which is also its
        // default when unset.
        if (PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.firstLoadDesignKey, true)) {
            startActivity(new Intent(getBaseContext(), DesignRule.class));
        }
    }

    /**
     * Does nothing for a new riddle; with a questionID extra it fetches that question's details
     * and fills in the form.
     */
    private void loadQuestion() {
        if (getIntent().hasExtra("questionID")){
            questionId = getIntent().getExtras().getInt("questionID");
            new HotDataLoader.Builder(this).addAuthParams(buildDetailParams(questionId)).setOnError(new DataRunnable() {
                @Override
                public void run() {
                    UiUtils.showToast(Design.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                    finish();
                }
            }).setOnSuccess(new DataRunnable() {
                @Override
                public void run() {
                    question = getPayload().getSuccess().getQuestion();
                    answerInput.setText(question.getAnswer());
                    questionInput.setText(question.getQuestion());
                    helpInput.setText(question.getHelp());
                    // Falls back to the hint position when no category matches; if several IDs
                    // match, the last one wins.
                    int index = categories.size() - 1;
                    for(int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getId() == question.getCategoryId())
                            index = i;
                    }
                    categorySpinner.setSelection(index);

                    // The toggle is set to the stored model, and sound and picture also download
                    // the stored media into the cache paths that validation and sending read.
                    switch (question.getModel()) {
                        case sound:
                            modelSwitch.setCheckedTogglePosition(0);
                            // getDetail is used as the download URL, and getDetailSize as the
                            // expected byte count for progress.
                            new FileDownloadTask(question.getDetail(), question.getDetailSize(), "mp3").execute();
                            break;
                        case picture:
                            modelSwitch.setCheckedTogglePosition(1);
                            new FileDownloadTask(question.getDetail(), question.getDetailSize(), "png").execute();
                            break;
                        case blank:
                            modelSwitch.setCheckedTogglePosition(2);
                            break;
                        case question:
                            modelSwitch.setCheckedTogglePosition(3);
                            break;
                    }
                }
            }).setOnFailure(new DataRunnable() {
                @Override
                public void run() {
                    finish();
                }
            }).build().execute();
        }
    }

    /**
     * Request for one designed question's detail, looked up by ID.
     */
    private Map<String, String> buildDetailParams(int id) {
        Map<String, String> result = new HashMap<>();
        result.put("method" , HotDataLoader.ApiMethod.getMyDesignedQuestionDetail.toString());
        result.put("questionID" , String.valueOf(id));
        return  result;
    }

    /**
     * Each field slides up 100 dp into place, starting 200 ms after the one before: with the info
     * note unseen the delays are spinner 0, note 200, switch 400, question 600, answer 800 and
     * help 1000; otherwise the switch starts at 200.
     */
    private void animateViews() {
        new ViewAnimator2.AnimationBuilder(categorySpinner).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(0).build().start();
        int delay = 0;
        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.infoQuestionKey, false)) {
            new ViewAnimator2.AnimationBuilder(infoText).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(200).build().start();
            delay +=200;
        }
        // delay += 200 both adds to the total and passes the new total, so each call advances the
        // chain.
        new ViewAnimator2.AnimationBuilder(modelSwitch).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(delay += 200).build().start();
        new ViewAnimator2.AnimationBuilder(questionInput).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(delay += 200).build().start();
        new ViewAnimator2.AnimationBuilder(answerInput).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(delay += 200).build().start();
        new ViewAnimator2.AnimationBuilder(helpInput).addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0).setInterpolator(Ease.QUART_OUT).setDuration(800).setStartDelay(delay += 200).build().start();
        // Until the rules are opened once, the rule button wobbles without end, reversing each
        // cycle.
        if (!PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.oneShotOnDesignRuleKey, false)) {
            new ViewAnimator2.AnimationBuilder(ruleButton)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 1.0f, 1.25f, 0.75f, 1.15f, 1.0f)
                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 1.0f, 0.75f, 1.25f, 0.85f, 1.0f)
                    .setInterpolator(Ease.QUART_OUT)
                    .setDuration(800)
                    .setRepeatCount(ValueAnimator.INFINITE)
                    .setRepeatMode(ValueAnimator.REVERSE).build().start();
        }
    }

    /**
     * Request for the category list.
     */
    private Map<String, String> buildCategoryParams() {
        Map<String, String> result = new HashMap<>();
        result.put("method", HotDataLoader.ApiMethod.getQuestionCategory.toString());
        return result;
    }
    /**
     * Sets the fonts, and tints the icons and the status bar with the design color.
     */
    private void applyTypefaces() {
        sendButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        questionInput.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        answerInput.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        helpInput.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        playerNowText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        playerEndText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        downloadText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        infoText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        categoryErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        modelErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        questionErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        fileErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        answerErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        helpErrorText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        photoView.setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
        addMusicButton.setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
        musicActionButton.setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is the one tinted
        // here.
        downloadText.getCompoundDrawables()[2].setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
        infoText.getCompoundDrawables()[2].setColorFilter(getResources().getColor(R.color.design), PorterDuff.Mode.SRC_ATOP);
        setStatusBarColor(getResources().getColor(R.color.design));
    }
    /**
     * Fills every view field; everything else in the setup reads them.
     */
    private void bindViews() {
        sendButton = findViewById(R.id.btnSend);
        categorySpinner = findViewById(R.id.spCategory);
        modelSwitch = findViewById(R.id.tsModel);
        questionInput = findViewById(R.id.etQuestion);
        answerInput = findViewById(R.id.etAnswer);
        helpInput = findViewById(R.id.etHelp);
        questionLayout = findViewById(R.id.rlQuestion);
        addMusicButton = findViewById(R.id.ibAddMusic);
        photoView = findViewById(R.id.ivPhotoDetail);
        musicLayout = findViewById(R.id.llMusicDetail);
        musicActionButton = findViewById(R.id.ibMusicAction);
        playerNowText = findViewById(R.id.tvPlayerNow);
        playerEndText = findViewById(R.id.tvPlayerEnd);
        fileProgress = findViewById(R.id.pbFile);
        ruleButton = findViewById(R.id.ibRule);
        downloadText = findViewById(R.id.tvDownload);
        infoText = findViewById(R.id.tvInfo);
        downloadProgress = findViewById(R.id.cpvDownload);
        categoryErrorText = findViewById(R.id.tvCategoryError);
        modelErrorText = findViewById(R.id.tvModelError);
        questionErrorText = findViewById(R.id.tvQuestionError);
        fileErrorText = findViewById(R.id.tvFileError);
        answerErrorText = findViewById(R.id.tvAnswerError);
        helpErrorText = findViewById(R.id.tvHelpError);
        // Limit the height of the spinner's drop-down popup through reflection
        try {
            // Reads the Spinner's private mPopup field to cap the drop-down at 216 dp; if the
            // field is absent or of another type, the exception is logged and the default height
            // stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(categorySpinner);
            popupWindow.setHeight((int) UiUtils.dpToPx(getBaseContext(), 216.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Inner Classes
    //Category Adapter
    private class CategoryAdapter extends ArrayAdapter<Category> {
        /**
         * Resource 0 is passed because getView inflates its own row layout.
         */
        public CategoryAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Drop-down rows use the same row view as the closed selection.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is not reused.
            View result = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
            TextView textView = result.findViewById(R.id.tvTitle);
            textView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
            // position equals getCount only for the hidden hint, the last underlying item, which
            // appears only as the closed spinner's selection; it gets the hint color.
            if (position == this.getCount())
                textView.setTextColor(getResources().getColor(R.color.designHint));
            else
                textView.setTextColor(getResources().getColor(R.color.design));
            textView.setText(getItem(position).getTitle());
            // This category ID tag is what buildParams reads from the selected view.
            result.setTag(getItem(position).getId());
            // Each row slides in from 10 dp to the left.
            new ViewAnimator2.AnimationBuilder(result).addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
            return result;
        }

        // The last item is the hint and is kept out of the drop-down list
        @Override
        public int getCount() {
            return super.getCount() - 1;
        }
    }
    //Download Task
    private class FileDownloadTask extends AsyncTask<Void, Float, Boolean> {
        /**
         * The extension picks the cache file, and totalSize is the expected byte count used for
         * the percentage.
         */
        String extension;
        String url;
        String baseName;
        long totalSize;

        public FileDownloadTask(String url, long totalSize, String extension) {
            this.url = url;
            this.totalSize = totalSize;
            this.extension = extension;
            // baseName + extension produces "/image.png" or "/audio.mp3", the same cache paths that
            // sending, playback and validation read.
            if (extension.equals("png"))
                baseName = "/image.";
            else
                baseName = "/audio.";
        }

        @Override
        protected void onPreExecute() {
            // Shows the file area and the circular progress before downloading; for sound the add
            // button is hidden while the stored track loads.
            questionLayout.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            // question is non-null here because this task is started only from loadQuestion after
            // question is set.
            if (question.getModel() == Question2.QuestionModel.sound)
                addMusicButton.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 leaves the cache untouched and reports failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Any older file is deleted so the download replaces the previous pick.
                    File file = new File(getCacheDir() + baseName + extension);
                    if (file.exists())
                        file.delete();
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(getCacheDir() + baseName + extension);
                    byte data[] = new byte[4096];
                    long downloadedTotalSize = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Cancelling closes the streams and returns false, which onPostExecute
                        // treats as a failure.
                        if (isCancelled()) {
                            input.close();
                            output.close();
                            connection.disconnect();
                            return false;
                        }
                        downloadedTotalSize += count;
                        // Progress is a percentage: with totalSize 200,000 and 50,000 bytes read,
                        // it publishes 25.0; a size of 0 or less publishes nothing and so never
                        // divides by zero.
                        if (totalSize > 0) {
                            publishProgress(downloadedTotalSize * 100.0f / totalSize);
                        }
                        output.write(data, 0, count);
                    }
                    output.close();
                    input.close();
                    connection.disconnect();
                    return true;
                }

            } catch (Exception ignored) {
            }
            // Reached on a non-OK status or any exception, including a read error partway through.
            return false;
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            super.onProgressUpdate(progress);
            // Each update carries one percentage in its first slot.
            downloadProgress.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            downloadProgress.stopAnimation();
            downloadProgress.setVisibility(View.GONE);
            // A failed download closes the screen with an error toast rather than leaving the edit
            // form half filled.
            if (!success) {
                UiUtils.showToast(Design.this, "خطا در دریافت اطلاعات\nلطفا مجددا تلاش کنید" , Toast.LENGTH_SHORT);
                finish();
            }
            else if (question.getModel() == Question2.QuestionModel.picture){
                String path = getCacheDir() + baseName + extension;
                if (new File(path).exists()) {
                    // The decoded picture fills the photo field so validation sees a chosen photo;
                    // if decoding returns null, the placeholder stays and validation asks for one.
                    photo = BitmapFactory.decodeFile(Uri.parse(path).getPath());
                    if (photo != null) {
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(photo);
                        photoView.setColorFilter(null);
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
            else if (question.getModel() == Question2.QuestionModel.sound)
                musicLayout.setVisibility(View.VISIBLE);

        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A track still playing ends with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Handles the cropper (1000) and file manager (2000) results; any result other than OK changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picked image is read back from the fixed cache path, not from the result intent.
            if (requestCode == 1000) {
                String path = getCacheDir() + "/image.png";
                if (new File(path).exists()) {
                    photo = BitmapFactory.decodeFile(Uri.parse(path).getPath());
                    if (photo != null) {
                        photoView.setImageBitmap(photo);
                        photoView.setColorFilter(null);
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
            else if (requestCode == 2000) {
                // The audio counts as picked only when the cache file exists; the player controls
                // then replace the add button.
                String path = getCacheDir() + "/audio.mp3";
                if (new File(path).exists()) {
                    musicLayout.setVisibility(View.VISIBLE);
                    addMusicButton.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Here 1000 is the storage permission request, separate from the cropper's activity request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // An empty result array leaves things as they are, and so does a denial.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(new Intent(Design.this, FileManager.class), 2000);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Plays the back sound, then lets the normal back handling close the screen; the header's
        // back button also goes through here.
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }
}
