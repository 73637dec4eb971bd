/*
 * Registers a new user from a name and a gender choice, then marks the app as logged in and
 * returns RESULT_OK. Tapping register validates the form locally first, and only then sends a
 * "join" request through HotDataLoader with the trimmed name and the gender. An error with code
 * 2000 opens a dialog offering two choices: a Login screen launched for request code 1000 and
 * relayed through onActivityResult, or a "fetch" request for the existing account. Any other error
 * is shown as a toast. Every success path writes the login flag to PreferenceStore before
 * finishing, and the RESULT_CANCELED set during setup stays when the user leaves any other way.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;

import java.util.HashMap;
import java.util.Map;

public class Join extends BaseActivity {
    /**
     * Views found in findViews, which onCreate runs right after setContentView and before any
     * listener or animation touches them.
     */
    Button registerButton;
    EditText usernameInput;
    RadioButton maleRadio, femaleRadio;
    TextView maleLabel, femaleLabel, usernameError, genderError;
    LinearLayout genderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);
        findViews();

        setupViews();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // validateInput runs first and gates the request. buildJoinParams therefore only
                // sees a name that passed validation, with its zero width non-joiners already
                // replaced by spaces, and a checked gender button.
                if (validateInput())
                    new HotDataLoader.Builder(Join.this)
                            .addAuthParams(buildJoinParams())
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {
                                    // Code 2000 is the only error with its own handling, through
                                    // the dialog built in showAccountConflictDialog below. Any
                                    // other error passes the server's message and code to the
                                    // toast.
                                    if (getPayload().getError().getCode() == 2000) {
                                        showAccountConflictDialog();
                                    } else {
                                        UiUtils.showToast(Join.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                    }
                                }

                                // Builds a custom dialog with two choices and animates it in. It
                                // has no dismiss button; touching outside it or pressing back
                                // cancels it and leaves the form open for another try.
                                private void showAccountConflictDialog() {
                                    final Dialog dialog = new Dialog(Join.this);
                                    Window window = dialog.getWindow();
                                    // Android requires requestFeature to be called before content
                                    // is set, so it comes before setContentView. The transparent
                                    // window background lets the inflated layout draw the dialog's
                                    // visible shape.
                                    window.requestFeature(Window.FEATURE_NO_TITLE);
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.dialog_message_h);
                                    TextView title = (TextView) dialog.findViewById(R.id.tvTitle);
                                    TextView message = (TextView) dialog.findViewById(R.id.tvMessage);
                                    TextView tvUp = (TextView) dialog.findViewById(R.id.tvUp);
                                    TextView tvDown = (TextView) dialog.findViewById(R.id.tvDown);
                                    title.setTypeface(FontProvider.getInstance(Join.this.getBaseContext()).getIsmFont());
                                    message.setTypeface(FontProvider.getInstance(Join.this.getBaseContext()).getIsmLightFont());
                                    tvDown.setTypeface(FontProvider.getInstance(Join.this.getBaseContext()).getIsmFont());
                                    tvUp.setTypeface(FontProvider.getInstance(Join.this.getBaseContext()).getIsmFont());
                                    title.setText("ورود ناموفق");
                                    message.setText("حساب کاربری دیگری برای ای دستگاه وجود دارد.");
                                    tvUp.setText("ورود با حساب کاربری دیگر");
                                    tvDown.setText("ورود با حساب کاربری فعلی");
                                    tvUp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Feedback.getInstance(Join.this.getBaseContext()).playClick();
                                            // Login reports back through onActivityResult with
                                            // request code 1000, and on success that also finishes
                                            // this screen with RESULT_OK. This handler does not
                                            // cancel the dialog.
                                            Join.this.startActivityForResult(new Intent(Join.this, Login.class), 1000);
                                        }
                                    });
                                    tvDown.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Feedback.getInstance(Join.this.getBaseContext()).playClick();
                                            // Fetches the account already tied to this device
                                            // instead of creating a new one. On success it follows
                                            // the same path as a successful join.
                                            new HotDataLoader.Builder(Join.this)
                                                    .addAuthParams(buildFetchParams())
                                                    .setOnError(new DataRunnable() {
                                                        @Override
                                                        public void run() {
                                                            UiUtils.showToast(Join.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                                        }
                                                    })
                                                    .setOnSuccess(new DataRunnable() {
                                                        @Override
                                                        public void run() {
                                                            PreferenceStore.getInstance(Join.this.getBaseContext()).putBoolean(PreferenceStore.loginKey, true);
                                                            Join.this.setResult(Activity.RESULT_OK);
                                                            Join.this.finish();
                                                        }
                                                    })
                                                    .build().execute();
                                            // The dialog is cancelled right after the request
                                            // starts, whatever the outcome.
                                            dialog.cancel();
                                        }

                                        Map<String, String> buildFetchParams() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("method", HotDataLoader.ApiMethod.fetch.toString());
                                            return params;
                                        }
                                    });
                                    // Grows the dialog body from half to full size with a bouncing
                                    // ease over 500 ms.
                                    new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                                            .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1.0f)
                                            .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1.0f)
                                            .setInterpolator(Ease.BOUNCE_OUT)
                                            .setDuration(500)
                                            .build().start();
                                    dialog.show();
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    // The login flag is stored before the result is set and the
                                    // screen finishes.
                                    PreferenceStore.getInstance(Join.this.getBaseContext()).putBoolean(PreferenceStore.loginKey, true);
                                    Join.this.setResult(Activity.RESULT_OK);
                                    Join.this.finish();
                                }
                            })
                            .build().execute();

            }

            // Gender is sent as "female" whenever the male button is unchecked. After validation
            // that means the female button is checked.
            Map<String, String> buildJoinParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.join.toString());
                params.put("name", usernameInput.getText().toString().trim());
                params.put("gender", maleRadio.isChecked() ? "male" : "female");
                return params;
            }
        });
        // Each label forwards to the same handler as its radio button, so tapping the text also
        // selects the option.
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });
        maleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });

        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });
        femaleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });
    }

    /**
     * Clears every error message and error background first, so a field fixed since the last
     * attempt loses its error state. The name and gender checks then run independently, so a bad
     * name and a missing gender are reported together. Returns true only when neither check
     * failed.
     */
    private boolean validateInput() {
        boolean hasErrors = false;
        usernameError.setVisibility(View.GONE);
        genderError.setVisibility(View.GONE);
        usernameInput.setBackground(getResources().getDrawable(R.drawable.box));
        genderLayout.setBackground(getResources().getDrawable(R.drawable.box));

        /*
         * replace zero width non-joiners in the name with spaces
         */
        usernameInput.setText(usernameInput.getText().toString().replace("\u200c", " "));
        // An empty or all-whitespace name fails here. A non-empty name shorter than three
        // characters fails in the next branch, counted as sent, without outer spaces: "ab" and
        // "ab " both fail.
        if (usernameInput.getText().toString().trim().isEmpty()) {
            // This message covers an empty or all-whitespace name. A short name gets the separate
            // message in the next branch.
            usernameError.setText("نام خود را وارد کنید.");
            usernameError.setVisibility(View.VISIBLE);
            usernameInput.setBackground(getResources().getDrawable(R.drawable.box_error));
            hasErrors = true;
        } else if (usernameInput.getText().toString().trim().length() < 3) {
            usernameError.setText("نام باید حداقل سه حرف داشته باشد.");
            usernameError.setVisibility(View.VISIBLE);
            usernameInput.setBackground(getResources().getDrawable(R.drawable.box_error));
            hasErrors = true;
        }
        // Fails only when neither gender button is checked. Nothing is selected until the user
        // taps a button or a label.
        if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
            genderError.setText("انتخاب جنسیت الزامی است.");
            genderError.setVisibility(View.VISIBLE);
            genderLayout.setBackground(getResources().getDrawable(R.drawable.box_error));
            hasErrors = true;
        }
        return !hasErrors;
    }

    /**
     * Clears the male button itself, so a tap always leaves exactly the female option checked.
     */
    private void selectFemale() {
        Feedback.getInstance(getBaseContext()).playClick();
        maleRadio.setChecked(false);
        femaleRadio.setChecked(true);
    }

    /**
     * Clears the female button itself, so a tap always leaves exactly the male option checked.
     */
    private void selectMale() {
        Feedback.getInstance(getBaseContext()).playClick();
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);
    }

    private void setupViews() {
        applyTypefaces();
        animateEntrance();
    }

    private void animateEntrance() {
        // Both rows slide up from 100 dp below their place over 800 ms. The gender row starts 200
        // ms later, so the rows arrive one after the other.
        new ViewAnimator2.AnimationBuilder(usernameInput)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(0)
                .build().start();
        new ViewAnimator2.AnimationBuilder(genderLayout)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(200)
                .build().start();
    }

    private void applyTypefaces() {
        registerButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        usernameInput.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        maleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        femaleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        usernameError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        genderError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        // The status bar colour is set together with the fonts, during setupViews in onCreate.
        setStatusBarColor(getResources().getColor(R.color.register));
    }

    private void findViews() {
        // Set before anything else so that leaving with back reports a cancel. Only a successful
        // join, fetch or login replaces it.
        setResult(Activity.RESULT_CANCELED);
        registerButton = (Button) findViewById(R.id.btnRegister);
        usernameInput = (EditText) findViewById(R.id.etUsername);
        maleRadio = (RadioButton) findViewById(R.id.rbMale);
        femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
        maleLabel = (TextView) findViewById(R.id.tvMale);
        femaleLabel = (TextView) findViewById(R.id.tvFemale);
        usernameError = (TextView) findViewById(R.id.tvUsernameError);
        genderError = (TextView) findViewById(R.id.tvGenderError);
        genderLayout = (LinearLayout) findViewById(R.id.llGender);
    }

    @Override
    public void onBackPressed() {
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled login, leaves this screen open with its form and
        // the dialog as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            /*
             * login opened from the account dialog succeeded
             * */
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
