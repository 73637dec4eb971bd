/*
 * Runs the sign-in screen. It validates the email and password fields and sends login,
 * account-recovery, device-check and fetch requests through HotDataLoader. It returns RESULT_OK to
 * the caller once a login or a device fetch succeeds. onCreate binds the views, then setupViews
 * styles and animates them and fires a device check at once, then setupClickListeners wires the
 * taps. The device check and the tvDeviceUser click share state through that view's tag: a
 * successful check sets the tag, and the next tap then fetches instead of checking again. Tapping
 * the email field offers the device's account emails in a popup, first asking for GET_ACCOUNTS
 * where runtime permissions apply.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Login extends BaseActivity {

    /**
     * Views looked up by id in bindViews. They stay null until onCreate has run it, and every
     * listener and loader callback below reads them.
     */
    Button btnLogin;
    TextView tvForgetPassword;
    TextView tvDeviceUser;
    EditText etUser;
    EditText etPassword;
    TextView tvUserError;
    TextView tvPasswordError;
    /**
     * Spinner shown while a device check is pending. Each of the three checkDevice outcomes hides
     * it again.
     */
    ProgressBar pbLoad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // bindViews must run first, because setupViews and setupClickListeners dereference the
        // fields it assigns.
        bindViews();
        setupViews();
        setupClickListeners();
    }

    private void setupClickListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click sound plays before validation, so a tap that fails validation still
                // gives feedback.
                Feedback.getInstance(getBaseContext()).playClick();

                // Nothing is sent when a field is invalid, since validateInputs has already shown
                // the error under that field.
                if (validateInputs()) {

                    new HotDataLoader.Builder(Login.this)
                            .addAuthParams(buildLoginParams())
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {

                                    UiUtils.showToast(Login.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {

                                    // The typed password is stored on the shared Player, that
                                    // Player is saved to preferences and the login flag is set.
                                    // These writes happen only after the server accepted the
                                    // request.
                                    Player.getInstance(getBaseContext()).setPassword(etPassword.getText().toString());
                                    Player.saveToPreferences(getBaseContext(), Player.getInstance(getBaseContext()));
                                    PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.loginKey, true);
                                    // RESULT_OK replaces the RESULT_CANCELED set in bindViews, so
                                    // the caller learns that sign-in completed.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                            .build()
                            .execute();
                }

            }

            // Clears both error labels and resets both boxes first, so messages from an earlier
            // attempt vanish. It then checks both fields without stopping at the first failure, so
            // both errors can show together. The email check tests for empty after trim, then
            // applies UiUtils.isValidEmail to the trimmed text. The password check tests for empty
            // after trim, then rejects a length below 3 on the untrimmed text, so "ab" fails and
            // "abc" passes.
            public boolean validateInputs() {

                boolean isValid = true;

                tvUserError.setVisibility(View.GONE);
                tvPasswordError.setVisibility(View.GONE);

                etUser.setBackground(getResources().getDrawable(R.drawable.box));
                etPassword.setBackground(getResources().getDrawable(R.drawable.box));

                if (etUser.getText().toString().trim().isEmpty()) {
                    tvUserError.setText("پست الکترونیکی خود را وارد کنید.");
                    tvUserError.setVisibility(View.VISIBLE);
                    etUser.setBackground(getResources().getDrawable(R.drawable.box_error));
                    isValid = false;
                } else if (!UiUtils.isValidEmail(etUser.getText().toString().trim())) {
                    tvUserError.setText("پست الکترونیکی معتبر نیست.");
                    tvUserError.setVisibility(View.VISIBLE);
                    etUser.setBackground(getResources().getDrawable(R.drawable.box_error));
                    isValid = false;
                }

                if (etPassword.getText().toString().trim().isEmpty()) {
                    tvPasswordError.setText("کلمه عبور خود را وارد کنید.");
                    tvPasswordError.setVisibility(View.VISIBLE);
                    etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                    isValid = false;
                } else if (etPassword.getText().toString().length() < 3) {
                    tvPasswordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                    tvPasswordError.setVisibility(View.VISIBLE);
                    etPassword.setBackground(getResources().getDrawable(R.drawable.box_error));
                    isValid = false;
                }

                return isValid;
            }

            // Sends the field text as typed, without the trim applied during validation.
            public Map<String, String> buildLoginParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.login.toString());
                params.put("user", etUser.getText().toString());
                params.put("password", etPassword.getText().toString());
                return params;
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Feedback.getInstance(getBaseContext()).playClick();

                // Recovery needs only the email field, and validateEmail reports problems as
                // toasts rather than through the inline labels that login uses.
                if (validateEmail()) {

                    new HotDataLoader.Builder(Login.this)
                            .addAuthParams(buildRecoveryParams())
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(Login.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    // A successful recovery shows the server's message with code
                                    // 0, the same code the local validation toasts pass.
                                    UiUtils.showToast(Login.this, getPayload().getSuccess().getMessage(), 0);
                                }
                            })
                            .build()
                            .execute();


                }

            }

            private Map<String, String> buildRecoveryParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.recoveryAccount.toString());
                params.put("email", etUser.getText().toString());
                return params;
            }

            // Applies the same empty-then-format checks as the email half of validateInputs, but
            // it leaves the labels and box backgrounds untouched.
            private boolean validateEmail() {

                boolean isValid = true;

                if (etUser.getText().toString().trim().isEmpty()) {
                    UiUtils.showToast(Login.this, "پست الکترونیکی خود را وارد کنید", 0);
                    isValid = false;
                } else if (!UiUtils.isValidEmail(etUser.getText().toString().trim())) {
                    UiUtils.showToast(Login.this, "پست الکترونیکی معتبر نیست", 0);
                    isValid = false;
                }

                return isValid;
            }
        });

        etUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Feedback.getInstance(getBaseContext()).playClick();

                // On API 23 and later, GET_ACCOUNTS is requested when it is missing, using request
                // code 1000, which onRequestPermissionsResult matches. Older versions open the
                // picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1000);
                    } else {
                        showEmailPicker();
                    }
                } else {
                    showEmailPicker();
                }
            }
        });

        tvDeviceUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-null tag means an earlier checkDevice succeeded, so this tap asks the
                // server to fetch the device's account. Otherwise the tap restyles the label as a
                // pending search and runs the check again.
                if (tvDeviceUser.getTag() != null) {

                    Feedback.getInstance(getBaseContext()).playClick();

                    new HotDataLoader.Builder(Login.this)
                            .addAuthParams(buildFetchParams())
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(Login.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {

                                    // Unlike the password login, this path sets the login flag and
                                    // finishes without writing a password into Player.
                                    PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.loginKey, true);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                            .build()
                            .execute();
                } else {

                    // The spinner and the 12 sp centred text mark the check as running. Each
                    // checkDevice callback sets the label again when it ends.
                    pbLoad.setVisibility(View.VISIBLE);

                    tvDeviceUser.setText("جستجوی حساب کاربری دستگاه ...");
                    tvDeviceUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvDeviceUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                    tvDeviceUser.setTextColor(getResources().getColor(R.color.login));
                    tvDeviceUser.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tvDeviceUser.setPadding(0, 0, (int) UiUtils.dpToPx(getBaseContext(), 16), 0);

                    checkDevice();
                }
            }

            private Map<String, String> buildFetchParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.fetch.toString());
                return params;
            }
        });
    }

    private void showEmailPicker() {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Keeps only account names that match Patterns.EMAIL_ADDRESS and drops repeats, keeping
        // the first copy in AccountManager's order. When no name matches, no popup appears.
        Account[] accounts = AccountManager.get(this).getAccounts();
        final List<String> emails = new ArrayList<>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (!emails.contains(possibleEmail))
                    emails.add(possibleEmail);
            }
        }

        if (emails.size() > 0) {

            final ListPopupWindow popup = new ListPopupWindow(getBaseContext());
            Login.AccountAdapter adapter = new Login.AccountAdapter(getBaseContext());
            adapter.addAll(emails);
            popup.setAdapter(adapter);
            popup.setAnchorView(etUser);
            // Gives 48 dp per entry up to a 144 dp cap. For example, 2 emails give 96 dp and 5
            // emails give 144 dp.
            popup.setHeight((int) UiUtils.dpToPx(getBaseContext(), emails.size() < 3 ? emails.size() * 48 : 144));
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position can index emails directly because the adapter was filled from this
                    // same list in the same order.
                    etUser.setText(emails.get(position));
                    popup.dismiss();
                }
            });
            popup.show();

            UiUtils.hideKeyboard(Login.this);
        }
    }

    private void setupViews() {

        applyFonts();

        animateInputs();

        // The device check starts here, so tvDeviceUser gets its text without a tap.
        checkDevice();

    }

    /**
     * Passes false to setShowProgress and setShowErrors, and reports each outcome itself through
     * tvDeviceUser and pbLoad. An error shows the server's message in the register colour, success
     * shows the returned account and sets the tag, and a failure shows a fixed message.
     */
    private void checkDevice() {

        new HotDataLoader.Builder(this)
                .setShowProgress(false)
                .setShowErrors(false)
                .addAuthParams(buildCheckDeviceParams())
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {

                        tvDeviceUser.setText(getPayload().getError().getMessage());

                        tvDeviceUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                        tvDeviceUser.setTextColor(getResources().getColor(R.color.register));
                        tvDeviceUser.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tvDeviceUser.setPadding(0, 0, 0, 0);

                        pbLoad.setVisibility(View.GONE);
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {

                        pbLoad.setVisibility(View.GONE);

                        // The returned success message is appended to a fixed prefix, so the label
                        // names the account that a tap will sign in with.
                        tvDeviceUser.setText("ورود با " + getPayload().getSuccess().getMessage());

                        tvDeviceUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDeviceUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                        tvDeviceUser.setTextColor(getResources().getColor(R.color.login));

                        // This tag switches the next tvDeviceUser tap from checking to fetching.
                        // The error and failure callbacks leave it unset, so a tap after either of
                        // them checks again.
                        tvDeviceUser.setTag(true);

                        tvDeviceUser.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tvDeviceUser.setPadding(0, 0, 0, 0);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {

                        pbLoad.setVisibility(View.GONE);

                        tvDeviceUser.setText("عدم دسترسی به سرور");

                        tvDeviceUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                        tvDeviceUser.setTextColor(getResources().getColor(R.color.register));
                        tvDeviceUser.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tvDeviceUser.setPadding(0, 0, 0, 0);

                    }
                })
                .build()
                .execute();
    }

    private Map<String, String> buildCheckDeviceParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.checkDevice.toString());
        return params;
    }


    private void animateInputs() {
        // The three inputs rise from 100 dp below their place to 0 over 800 ms, with start delays
        // of 0, 200 and 400 ms, so they arrive one after another.
        new ViewAnimator2.AnimationBuilder(etUser)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(0)
                .build()
                .start();

        new ViewAnimator2.AnimationBuilder(etPassword)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(200)
                .build()
                .start();

        new ViewAnimator2.AnimationBuilder(tvForgetPassword)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(400)
                .build()
                .start();
    }

    /**
     * The font weights differ by role: regular for the button, bold for links, light for inputs
     * and ultra light for error text. The status bar takes the login colour.
     */
    private void applyFonts() {
        btnLogin.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        tvForgetPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        tvDeviceUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());

        etUser.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        etPassword.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

        tvUserError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        tvPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

        setStatusBarColor(getResources().getColor(R.color.login));

    }

    private void bindViews() {
        // The result starts as RESULT_CANCELED, so leaving by back or ibBack, or any exit without
        // a successful login or fetch, reports cancellation to the caller.
        setResult(RESULT_CANCELED);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvDeviceUser = (TextView) findViewById(R.id.tvDeviceUser);
        etUser = (EditText) findViewById(R.id.etUser);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvUserError = (TextView) findViewById(R.id.tvUserError);
        tvPasswordError = (TextView) findViewById(R.id.tvPasswordError);
        pbLoad = (ProgressBar) findViewById(R.id.pbLoad);
    }

    /**
     * Adapter for the email popup. It uses a custom row layout, which is why 0 is passed as the
     * resource to the superclass.
     */
    private class AccountAdapter extends ArrayAdapter<String> {

        public AccountAdapter(Context context) {
            super(context, 0);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The font is set only when a row is inflated, because a recycled convertView already
            // carries it from that first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_row_center, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                tv.setTypeface(FontProvider.getInstance(getContext()).getIsmLightFont());
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv);

            tv.setText(getItem(position));
            // The tag mirrors the row's text, so each row carries the email it displays.
            tv.setTag(getItem(position));

            return convertView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made from the email field is handled. The length check covers an empty
        // result array, and a denial does nothing, so a later tap asks again.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showEmailPicker();
            }
        }
    }
}
