/*
 * Lets the user report a question by picking one of nine reasons and sends the choice to the
 * server. Nine labels and nine radio buttons all go through the activity's onClick, which clears
 * every radio and checks just one, so at most one stays checked; choosing the ninth reveals a
 * free-text field. On send, getSelectedAnswer turns the checked radio into a string,
 * validateAnswer shows inline errors for a missing or empty answer, and buildReportParams packs it
 * with the isAfter flag for a HotDataLoader request that closes the screen on success.
 */
package ir.vallaren.wow.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportQuestion extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the launching intent's "after" extra in onCreate and sent with the report as 1
     * or 0; it is false only until onCreate reads it.
     */
    private boolean isAfter = false;
    /**
     * Text label for each option; tapping one checks the radio with the same number through
     * onClick.
     */
    private TextView option1Label, option2Label, option3Label, option4Label, option5Label, option6Label, option7Label, option8Label, option9Label;
    /**
     * Radio buttons for the nine options; onClick keeps a single selection by unchecking all nine
     * before checking one. Options 1 to 8 carry their answer text in the view tag.
     */
    private RadioButton radio1, radio2, radio3, radio4, radio5, radio6, radio7, radio8, radio9;
    private EditText etDescription;
    private Button btnSend;
    private TextView tvCheckError, tvDescriptionError;
    /**
     * Container of the options; its background switches to the error box when nothing is chosen.
     */
    private LinearLayout llCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_question);
        // Views must be bound before the typeface setup and listener wiring below, which use these
        // fields.
        findViews();
        // getExtras() must return a bundle, so this screen has to be started with extras; a
        // missing "after" key reads as false.
        isAfter = getIntent().getExtras().getBoolean("after");
        applyTypeface();
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Feedback.getInstance(getBaseContext()).playBack();
                onBackPressed();

            }
        });
        // Labels and radios share one listener, so a tap on either the text or the button selects
        // the same option.
        option1Label.setOnClickListener(this);
        option2Label.setOnClickListener(this);
        option3Label.setOnClickListener(this);
        option4Label.setOnClickListener(this);
        option5Label.setOnClickListener(this);
        option6Label.setOnClickListener(this);
        option7Label.setOnClickListener(this);
        option8Label.setOnClickListener(this);
        option9Label.setOnClickListener(this);
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radio4.setOnClickListener(this);
        radio5.setOnClickListener(this);
        radio6.setOnClickListener(this);
        radio7.setOnClickListener(this);
        radio8.setOnClickListener(this);
        radio9.setOnClickListener(this);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Feedback.getInstance(getBaseContext()).playClick();

                // Null means nothing is checked; an empty string means option nine with no text
                // typed.
                String answer = getSelectedAnswer();
                // A request goes out only when validation passes; otherwise the errors are shown
                // and the screen stays open.
                if (validateAnswer(answer)) {
                    new HotDataLoader.Builder(ReportQuestion.this)
                            .addAuthParams(buildReportParams(answer))
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {
                                    // Server-reported errors leave the screen open so the user can
                                    // change the answer and send again.
                                    UiUtils.showDialog(ReportQuestion.this, getPayload().getError().getTitle(), getPayload().getError().getMessage(), getString(R.string.OK));
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(ReportQuestion.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                    // Closes the report screen once the server confirms the
                                    // report.
                                    finish();
                                }
                            }).build().execute();
                }

            }
        });

    }

    /**
     * Returns the value of the first checked option, tested in order 1 to 9. Options 1 to 8 give
     * their tag cast to String, so a tag of another type would throw ClassCastException. Option 9
     * gives the description text, which may be empty, and the method returns null when nothing is
     * checked.
     */
    private String getSelectedAnswer(){
        String answer = null;
        if (radio1.isChecked()) {
            answer = (String) radio1.getTag();
        } else if (radio2.isChecked()) {
            answer = (String) radio2.getTag();
        } else if (radio3.isChecked()) {
            answer = (String) radio3.getTag();
        } else if (radio4.isChecked()) {
            answer = (String) radio4.getTag();
        } else if (radio5.isChecked()) {
            answer = (String) radio5.getTag();
        } else if (radio6.isChecked()) {
            answer = (String) radio6.getTag();
        } else if (radio7.isChecked()) {
            answer = (String) radio7.getTag();
        } else if (radio8.isChecked()) {
            answer = (String) radio8.getTag();
        } else if (radio9.isChecked()) {
            answer = etDescription.getText().toString();
        }
        return answer;
    }

    /**
     * Clears earlier errors first so only the current problem shows, then returns true when the
     * answer is usable. Example: nothing checked gives null and shows the check error on llCheck,
     * while option 9 with an empty field gives "" and shows the description error on the text
     * field.
     */
    private boolean validateAnswer(String answer) {
        clearErrors();
        boolean hasError = false;
        if (answer == null) {
            tvCheckError.setText("لطفا یکی از گزینه ها را انتخاب کنید.");
            tvCheckError.setVisibility(View.VISIBLE);
            UiUtils.setBackgroundKeepPadding(llCheck, R.drawable.box_error);
            hasError = true;
        } else if (answer.length() == 0) {
            tvDescriptionError.setText("لطفا توضیحی برای این گزارش درج کنید.");
            tvDescriptionError.setVisibility(View.VISIBLE);
            UiUtils.setBackgroundKeepPadding(etDescription, R.drawable.box_error);
            hasError = true;
        }
        return !hasError;
    }

    /**
     * Hides both error labels and restores the normal box backgrounds; it runs before each
     * validation and on every option tap.
     */
    private void clearErrors() {
        tvCheckError.setVisibility(View.GONE);
        tvDescriptionError.setVisibility(View.GONE);
        UiUtils.setBackgroundKeepPadding(llCheck, R.drawable.box);
        UiUtils.setBackgroundKeepPadding(etDescription, R.drawable.box);
    }

    /**
     * The chosen answer travels under the "description" key whichever option produced it, with
     * isAfter encoded as "1" or "0".
     */
    private Map<String, String> buildReportParams(String description) {
        Map<String, String> data = new HashMap<>();
        data.put("method", HotDataLoader.ApiMethod.reportQuestion.toString());
        data.put("description", description);
        data.put("after", String.valueOf(isAfter ? 1 : 0));
        return data;
    }

    private void applyTypeface() {
        btnSend.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option1Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option2Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option3Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option4Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option5Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option6Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option7Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option8Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        option9Label.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        etDescription.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        tvCheckError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        tvDescriptionError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        // Also tints the status bar with the solve color.
        setStatusBarColor(getResources().getColor(R.color.solve));
    }

    private void findViews() {
        btnSend = (Button) findViewById(R.id.btnSend);
        option1Label = (TextView) findViewById(R.id.tv01);
        option2Label = (TextView) findViewById(R.id.tv02);
        option3Label = (TextView) findViewById(R.id.tv03);
        option4Label = (TextView) findViewById(R.id.tv04);
        option5Label = (TextView) findViewById(R.id.tv05);
        option6Label = (TextView) findViewById(R.id.tv06);
        option7Label = (TextView) findViewById(R.id.tv07);
        option8Label = (TextView) findViewById(R.id.tv08);
        option9Label = (TextView) findViewById(R.id.tv09);
        radio1 = (RadioButton) findViewById(R.id.rb01);
        radio2 = (RadioButton) findViewById(R.id.rb02);
        radio3 = (RadioButton) findViewById(R.id.rb03);
        radio4 = (RadioButton) findViewById(R.id.rb04);
        radio5 = (RadioButton) findViewById(R.id.rb05);
        radio6 = (RadioButton) findViewById(R.id.rb06);
        radio7 = (RadioButton) findViewById(R.id.rb07);
        radio8 = (RadioButton) findViewById(R.id.rb08);
        radio9 = (RadioButton) findViewById(R.id.rb09);
        llCheck = (LinearLayout) findViewById(R.id.llCheck);
        etDescription = (EditText) findViewById(R.id.etDescription);
        tvCheckError = (TextView) findViewById(R.id.tvCheckError);
        tvDescriptionError = (TextView) findViewById(R.id.tvDescriptionError);
    }

    @Override
    public void onClick(View view) {
        // A new selection removes any error left from a failed send.
        clearErrors();
        Feedback.getInstance(getBaseContext()).playClick();
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        radio5.setChecked(false);
        radio6.setChecked(false);
        radio7.setChecked(false);
        radio8.setChecked(false);
        radio9.setChecked(false);
        // RadioButton is a subclass of TextView, so this test must come first, or radio taps would
        // fall into the label switch.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        } else if (view instanceof TextView) {
            // Maps each label id to its radio; an unknown id leaves all nine unchecked.
            switch (view.getId()) {
                case R.id.tv01:
                    radio1.setChecked(true);
                    break;
                case R.id.tv02:
                    radio2.setChecked(true);
                    break;
                case R.id.tv03:
                    radio3.setChecked(true);
                    break;
                case R.id.tv04:
                    radio4.setChecked(true);
                    break;
                case R.id.tv05:
                    radio5.setChecked(true);
                    break;
                case R.id.tv06:
                    radio6.setChecked(true);
                    break;
                case R.id.tv07:
                    radio7.setChecked(true);
                    break;
                case R.id.tv08:
                    radio8.setChecked(true);
                    break;
                case R.id.tv09:
                    radio9.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        // The description field shows only while option nine is checked and hides again when
        // another option is picked.
        if (radio9.isChecked()) {
            etDescription.setVisibility(View.VISIBLE);
        } else {
            etDescription.setVisibility(View.GONE);
        }
    }
}
