/*
 * Parses the riddle passed in as a JSON string, fills its views, and sends each player action as
 * its own HotDataLoader request through one shared helper. The question field holds the current
 * riddle. Help stores the returned hint in it, delete replaces it with the server's version, and
 * showQuestion redraws from it. The mediaPlayer field doubles as the play/stop toggle state, with
 * null meaning stopped. findViews must run before applyTypeface and showQuestion, because both use
 * the fields it sets.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ir.vallaren.wow.Data.Question2;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the riddle that Main hands over as extra "JSON" and lets the player answer it, buy its
 * help, delete letters or skip it. A right answer returns "reward" and "score"; a skip returns
 * RESULT_OK with no extras; back returns RESULT_CANCELED.
 */
public class Solve extends BaseActivity {

    /**
     * Current riddle; it is null only if parsing failed, and then onCreate finishes before any
     * listener is attached.
     */
    private Question2 question;
    /**
     * Non-null while a clip is preparing or playing; stopSound is the only place in this class
     * that clears it.
     */
    private MediaPlayer mediaPlayer;
    private TextView headerTitle, questionText, patternText, charactersText, helpText, answerError;
    private TextView helpButton, deleteButton, skipButton;
    private NetworkOriginalImageView pictureImage;
    private ImageButton soundButton;
    private EditText answerInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solve);
        findViews();
        applyTypeface();
        // A JSONException is only logged; question then stays null and the check below closes the
        // screen.
        try {
            question = Question2.fromJson(new JSONObject(getIntent().getStringExtra("JSON")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (question == null) {
            finish();
            // The return is needed because finish does not end onCreate; without it showQuestion
            // would dereference the null riddle.
            return;
        }
        showQuestion();

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // The same button stops a clip that is preparing or playing, so one tap plays and
                // the next tap stops.
                if (mediaPlayer == null) {
                    playSound();
                } else {
                    stopSound();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Trimmed first, so an answer made only of spaces counts as empty and is never
                // sent.
                String answer = answerInput.getText().toString().trim();
                if (answer.length() == 0) {
                    answerError.setText("لطفا جواب را بنویسید.");
                    answerError.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box_error);
                    return;
                }
                // An earlier error is cleared only once the input passes, just before the request
                // goes out.
                answerError.setVisibility(View.GONE);
                UiUtils.setBackgroundKeepPadding(answerInput, R.drawable.box);
                Map<String, String> params = buildParams(HotDataLoader.ApiMethod.sendAnswer);
                params.put("answer", answer);
                send(params, new DataRunnable() {
                    @Override
                    public void run() {
                        // The caller gets reward from the success payload and score from isScore,
                        // together with RESULT_OK.
                        Intent result = new Intent();
                        result.putExtra("reward", getPayload().getSuccess().getReward());
                        result.putExtra("score", getPayload().getSuccess().isScore());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // On success the returned message becomes the riddle's hint; the redraw then shows
                // the hint and hides this button.
                send(buildParams(HotDataLoader.ApiMethod.getHelp), new DataRunnable() {
                    @Override
                    public void run() {
                        question.setHelp(getPayload().getSuccess().getMessage());
                        showQuestion();
                    }
                });
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                send(buildParams(HotDataLoader.ApiMethod.deleteByLevel), new DataRunnable() {
                    @Override
                    public void run() {
                        // The whole riddle is replaced, so the pattern, letters and costs drawn
                        // next all come from the server's reply.
                        question = getPayload().getSuccess().getQuestion();
                        showQuestion();
                    }
                });
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                send(buildParams(HotDataLoader.ApiMethod.skipQuestion), new DataRunnable() {
                    @Override
                    public void run() {
                        // A skip reports RESULT_OK without reward or score extras.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Fills the views from the riddle's model. Costs come in the order help, delete, skip.
     */
    private void showQuestion() {
        headerTitle.setText(question.getCategoryTitle());
        questionText.setText(question.getQuestion());
        patternText.setText(question.getAnswerPattern());
        // For picture riddles the detail string is loaded as an image URL through the shared
        // Volley image loader.
        if (question.getModel() == Question2.QuestionModel.picture) {
            pictureImage.setVisibility(View.VISIBLE);
            pictureImage.setImageUrl(question.getDetail(), VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
        }
        // The sound button's visibility is set on every redraw: visible only for sound riddles.
        soundButton.setVisibility(question.getModel() == Question2.QuestionModel.sound ? View.VISIBLE : View.GONE);
        if (UiUtils.isMeaningful(question.getCharacters())) {
            // Replacing the empty string puts a space before every character and at the end, and
            // trim drops the outer ones, so "abc" becomes "a b c".
            charactersText.setText(question.getCharacters().replace("", " ").trim());
            charactersText.setVisibility(View.VISIBLE);
        }
        // Once a hint is present the help button is hidden, so the hint cannot be bought twice
        // from this screen.
        if (UiUtils.isMeaningful(question.getHelp())) {
            helpText.setText(question.getHelp());
            helpText.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.GONE);
        }
        helpButton.setText(String.format("راهنما\n%s سکه", UiUtils.toPersianDigits(question.getCost().get(0))));
        deleteButton.setText(String.format("حذف حروف\n%s سکه", UiUtils.toPersianDigits(question.getCost().get(1))));
        // Index 2 of the costs is read only when the skip is not free.
        skipButton.setText(question.isCanFreeSkipQuestion() ? "رد کردن\nرایگان"
                : String.format("رد کردن\n%s سکه", UiUtils.toPersianDigits(question.getCost().get(2))));
    }

    /**
     * Every action shares this error handler: the server's message and code go to showToast and
     * the screen stays as it was. Only the success callback differs per action.
     */
    private void send(Map<String, String> params, DataRunnable onSuccess) {
        new HotDataLoader.Builder(Solve.this)
                .addAuthParams(params)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(Solve.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                    }
                })
                .setOnSuccess(onSuccess)
                .build().execute();
    }

    /**
     * A fresh mutable map is made on each call, so sendAnswer can add its answer without touching
     * other requests.
     */
    private Map<String, String> buildParams(HotDataLoader.ApiMethod method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method.toString());
        return params;
    }

    private void playSound() {
        try {
            // A new player is made on each start; the toggle calls this only when the field is
            // null, so no earlier player is still held.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(question.getDetail());
            // Playback starts only once asynchronous preparation is done, so loading the detail
            // source does not block the UI thread.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip ends, the player is released and the icon goes back to play,
                    // ready for another tap.
                    stopSound();
                }
            });
            mediaPlayer.prepareAsync();
            // The icon switches to stop as soon as preparation begins, before any sound plays.
            soundButton.setImageResource(R.drawable.ic_stop_music);
        } catch (Exception e) {
            e.printStackTrace();
            // A bad data source lands here; stopSound releases the half-made player and restores
            // the play icon, so the next tap tries again.
            stopSound();
        }
    }

    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field after release is what the toggle and onPause check.
            mediaPlayer = null;
        }
        soundButton.setImageResource(R.drawable.ic_play_music);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases the clip, so audio does not keep playing behind
        // another activity.
        stopSound();
    }

    @Override
    public void onBackPressed() {
        // The header back button also calls this method, so both it and the system back key play
        // the back sound.
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }

    private void applyTypeface() {
        headerTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        questionText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmMediumFont());
        patternText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        charactersText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        helpText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        answerInput.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        answerError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        sendButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        helpButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        deleteButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        skipButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        setStatusBarColor(getResources().getColor(R.color.solve));
    }

    private void findViews() {
        // Cancelled is the default, so going back reports that nothing was solved.
        setResult(Activity.RESULT_CANCELED);
        headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        questionText = (TextView) findViewById(R.id.tvQuestion);
        pictureImage = (NetworkOriginalImageView) findViewById(R.id.ivPicture);
        soundButton = (ImageButton) findViewById(R.id.ibSound);
        patternText = (TextView) findViewById(R.id.tvPattern);
        charactersText = (TextView) findViewById(R.id.tvCharacters);
        helpText = (TextView) findViewById(R.id.tvHelp);
        answerInput = (EditText) findViewById(R.id.etAnswer);
        answerError = (TextView) findViewById(R.id.tvAnswerError);
        sendButton = (Button) findViewById(R.id.btnSend);
        helpButton = (TextView) findViewById(R.id.btnHelp);
        deleteButton = (TextView) findViewById(R.id.btnDelete);
        skipButton = (TextView) findViewById(R.id.btnSkip);
    }
}
