/*
 * Shows a profile form filled from the stored Player singleton and lets the user edit and submit
 * it. On start, loadInitialData copies the saved name, email, gender, avatar and birthday into the
 * views. It also fires two HotDataLoader requests for the province and football lists, each with a
 * one-day cache and a hint entry appended at the end. Accept runs validateForm and sends an
 * updateProfile request. The change-password dialog sends changePassword, and tapping the avatar
 * fetches a grid of avatars whose pick is stored in avatarImage's tag. onCreate must call
 * bindViews, then loadInitialData, then setupListeners, because the later steps read the view
 * fields the first one assigns.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Avatar;
import ir.vallaren.wow.Data.Group;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;
import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity whose fields are the form's views plus a little state shared between the loading code,
 * the listeners and validation.
 */
public class Profile extends BaseActivity {

    Button acceptButton;
    Button shopButton;

    RelativeLayout avatarLayout;
    ImageButton closeButton;
    GridView avatarGrid;
    NetworkOriginalImageView avatarImage;

    EditText nameField;
    EditText emailField;
    EditText passwordField;
    Spinner provinceSpinner;
    Spinner footballSpinner;
    LinearLayout genderLayout;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    TextView maleLabel;
    TextView femaleLabel;
    PersianDatePicker birthdayPicker;
    TextView changePasswordLabel;

    TextView nameError;
    TextView emailError;
    TextView passwordError;
    TextView provinceError;
    TextView footballError;
    TextView genderError;

    /**
     * Holds the list sizes including the appended hint, set when each list arrives. Validation
     * treats position count - 1 as "nothing chosen". Until a list loads the count is 0, so an
     * empty spinner reporting position -1 also fails validation.
     */
    int provinceCount;
    int footballCount;

    /**
     * Birthday parts copied from Player in bindViews. loadInitialData applies them to the picker
     * only when all three are above zero.
     */
    int birthDay;
    int birthMonth;
    int birthYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, since every findViewById there searches this
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // Order matters: loadInitialData and setupListeners both dereference fields that bindViews
        // assigns, and would throw on null if run first.
        bindViews();
        loadInitialData();
        setupListeners();
    }

    /**
     * Wires every click and change listener. Several of them build HotDataLoader requests whose
     * success and error callbacks read results through getPayload().
     */
    private void setupListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The radio and its text label both call selectMale, which also unchecks the female radio,
        // so the two buttons act as one exclusive group without a RadioGroup.
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                selectMale();
            }
        });

        maleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                selectMale();
            }
        });

        // Mirrors the male pair; selectFemale unchecks the male radio.
        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                selectFemale();
            }
        });

        femaleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                selectFemale();
            }
        });

        // Submit flow: the request is built and sent only when validateForm returns true.
        // Otherwise the inline errors it set stay on screen.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile.this);

                if (validateForm()) {
                    HotDataLoader task = new HotDataLoader.Builder(Profile.this)
                            .addAuthParams(buildUpdateParams())
                            .setOnError(new DataRunnable() {
                                @Override
                                public void run() {
                                    // The server's error code is passed along with the message, so
                                    // showToast can style or route it by code.
                                    UiUtils.showToast(Profile.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                }
                            })
                            .setOnSuccess(new DataRunnable() {
                                @Override
                                public void run() {
                                    // The password field is visible only for a player with no
                                    // stored password, set in loadInitialData. After a successful
                                    // update the typed password is saved locally, so the
                                    // change-password dialog can later compare against it.
                                    if (passwordField.isShown()) {
                                        Player player = Player.getInstance(getBaseContext());
                                        player.setPassword(passwordField.getText().toString());
                                        Player.saveToPreferences(getBaseContext(), player);
                                    }

                                    UiUtils.showToast(Profile.this, getPayload().getSuccess().getMessage(), 0);
                                    // No setResult call precedes finish, so the result stays
                                    // RESULT_CANCELED as set in bindViews.
                                    finish();
                                }
                            })
                            .build();

                    task.execute();
                }
            }

            // Clears every error label and box background first, so errors from an earlier attempt
            // vanish. It then runs each check independently rather than stopping at the first, so
            // all problems show at once. It returns true only if no check set error.
            private boolean validateForm() {
                boolean error = false;
                nameError.setVisibility(View.GONE);
                emailError.setVisibility(View.GONE);
                passwordError.setVisibility(View.GONE);
                provinceError.setVisibility(View.GONE);
                footballError.setVisibility(View.GONE);
                genderError.setVisibility(View.GONE);

                nameField.setBackground(getResources().getDrawable(R.drawable.box));
                emailField.setBackground(getResources().getDrawable(R.drawable.box));
                passwordField.setBackground(getResources().getDrawable(R.drawable.box));
                provinceSpinner.setBackground(getResources().getDrawable(R.drawable.box));
                footballSpinner.setBackground(getResources().getDrawable(R.drawable.box));
                genderLayout.setBackground(getResources().getDrawable(R.drawable.box));

                // Trimmed before the empty test, so a name of only spaces is rejected.
                // buildUpdateParams also sends the trimmed text.
                if (nameField.getText().toString().trim().isEmpty()) {
                    error = true;

                    nameError.setText("نام خود را وارد کنید.");
                    nameError.setVisibility(View.VISIBLE);
                    nameField.setBackground(getResources().getDrawable(R.drawable.box_error));
                }

                if (emailField.getText().toString().trim().isEmpty()) {
                    error = true;

                    emailError.setText("پست الکترونیکی خود را وارد نکرده اید.");
                    emailError.setVisibility(View.VISIBLE);
                    emailField.setBackground(getResources().getDrawable(R.drawable.box_error));
                } else if (!UiUtils.isValidEmail(emailField.getText().toString().trim())) {
                    error = true;

                    emailError.setText("پست الکترونیکی معتبر نیست.");
                    emailError.setVisibility(View.VISIBLE);
                    emailField.setBackground(getResources().getDrawable(R.drawable.box_error));
                }

                // Password rules apply only while the field is visible; otherwise no password is
                // validated or sent.
                if (passwordField.isShown()) {
                    if (passwordField.getText().toString().trim().isEmpty()) {
                        error = true;

                        passwordError.setText("درج کلمه عبور الزامی است.");
                        passwordError.setVisibility(View.VISIBLE);
                        passwordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                    } else if (passwordField.getText().toString().length() < 3) {
                        error = true;

                        passwordError.setText("کلمه عبور حداقل باید سه حرف داشته باشد.");
                        passwordError.setVisibility(View.VISIBLE);
                        passwordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                    }
                }

                // The hint item is the last one, so selecting it means nothing was chosen
                if (provinceSpinner.getSelectedItemPosition() == provinceCount - 1) {
                    error = true;

                    provinceError.setText("لطفا استان محل سکونت خود را انتخاب کنید.");
                    provinceError.setVisibility(View.VISIBLE);
                    provinceSpinner.setBackground(getResources().getDrawable(R.drawable.box_error));
                }

                // Same rule as the province check, using footballCount to locate the hint row.
                if (footballSpinner.getSelectedItemPosition() == footballCount - 1) {
                    error = true;

                    footballError.setText("لطفا یکی از گزینه های تیم فوتبال را انتخاب کنید.");
                    footballError.setVisibility(View.VISIBLE);
                    footballSpinner.setBackground(getResources().getDrawable(R.drawable.box_error));
                }

                // Both radios start unchecked when the stored gender is neither male nor female,
                // so the user must pick one here.
                if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
                    error = true;

                    genderError.setText("انتخاب جنسیت الزامی است.");
                    genderError.setVisibility(View.VISIBLE);
                    genderLayout.setBackground(getResources().getDrawable(R.drawable.box_error));
                }

                return !error;
            }

            // Collects the update request fields. It assumes validation already passed, so the
            // spinners have real selections and one radio is checked.
            private Map<String, String> buildUpdateParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.updateProfile.toString());
                params.put("name", nameField.getText().toString().trim());
                params.put("email", emailField.getText().toString().trim());

                // Sent under the same visibility condition validateForm used, so a hidden field
                // never contributes a password.
                if (passwordField.isShown()) {
                    params.put("newPassword", passwordField.getText().toString());
                }

                // Reads the id that ProvinceAdapter.getView stored as the tag of the spinner's
                // currently shown row; the footballs row works the same way. The cast expects that
                // tag to be an Integer.
                params.put("provinceID", String.valueOf(((Integer) provinceSpinner.getSelectedView().getTag()).intValue()));
                params.put("footballID", String.valueOf(((Integer) footballSpinner.getSelectedView().getTag()).intValue()));
                // The avatar id comes from avatarImage's tag: the stored id from loadInitialData,
                // or the id of an avatar picked in the grid. An unchanged avatar is therefore
                // resent as is.
                params.put("avatarID", String.valueOf(((Integer) avatarImage.getTag()).intValue()));

                // The birthday is read from the picker only at submit time; the picker's change
                // listener stores nothing.
                params.put("day", String.valueOf(birthdayPicker.getDisplayPersianDate().getDay()));
                params.put("month", String.valueOf(birthdayPicker.getDisplayPersianDate().getMonth()));
                params.put("year", String.valueOf(birthdayPicker.getDisplayPersianDate().getYear()));
                // Validation guarantees one radio is checked, so anything other than male here
                // means female.
                params.put("gender", maleRadio.isChecked() ? "male" : "female");
                return params;
            }
        });

        // Opens a fresh password dialog on each tap after hiding the keyboard.
        changePasswordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile.this);

                showPasswordDialog();
            }

            // Builds and shows a new Dialog every call. Its fields, errors and listeners live only
            // as long as that dialog.
            private void showPasswordDialog() {
                final Dialog dialog = new Dialog(Profile.this);
                Window window = dialog.getWindow();
                // requestFeature has to run before setContentView, or Android throws. The
                // transparent background lets the layout's own shape show instead of the default
                // dialog frame.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_change_password);

                // These lookups search the dialog's layout, so the ids do not collide with the
                // activity's own etPassword and tvPasswordError.
                final EditText currentPasswordField = (EditText) dialog.findViewById(R.id.etPassword);
                final EditText newPasswordField = (EditText) dialog.findViewById(R.id.etNewPassword);
                TextView acceptButton = (TextView) dialog.findViewById(R.id.tvAccept);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.tvCancel);
                final TextView currentPasswordError = (TextView) dialog.findViewById(R.id.tvPasswordError);
                final TextView newPasswordError = (TextView) dialog.findViewById(R.id.tvNewPasswordError);

                currentPasswordField.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                newPasswordField.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                cancelButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                acceptButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                currentPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                newPasswordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        dialog.cancel();
                    }
                });

                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Feedback.getInstance(getBaseContext()).playClick();
                        // The changePassword request is sent only after the local checks in
                        // validateDialog pass.
                        if (validateDialog()) {
                            HotDataLoader task = new HotDataLoader.Builder(Profile.this)
                                    .addAuthParams(buildChangePasswordParams())
                                    .setOnError(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showToast(Profile.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                                        }
                                    })
                                    .setOnSuccess(new DataRunnable() {
                                        @Override
                                        public void run() {
                                            // On success the new password replaces the one on the
                                            // Player singleton and is persisted, so the next
                                            // dialog checks against it.
                                            Player.getInstance(getBaseContext()).setPassword(newPasswordField.getText().toString());
                                            Player.saveToPreferences(getBaseContext(), Player.getInstance(getBaseContext()));

                                            UiUtils.showToast(Profile.this, getPayload().getSuccess().getMessage(), 0);
                                            dialog.cancel();
                                        }
                                    })
                                    .build();

                            task.execute();
                        }
                    }

                    // Resets both error labels and boxes, then checks each field independently. It
                    // returns true only when every rule passed.
                    private boolean validateDialog() {
                        boolean error = false;
                        currentPasswordError.setVisibility(View.GONE);
                        newPasswordError.setVisibility(View.GONE);

                        currentPasswordField.setBackground(getResources().getDrawable(R.drawable.box));
                        newPasswordField.setBackground(getResources().getDrawable(R.drawable.box));

                        if (currentPasswordField.getText().toString().trim().isEmpty()) {
                            error = true;

                            currentPasswordError.setText("کلمه عبور خود را وارد کنید.");
                            currentPasswordError.setVisibility(View.VISIBLE);
                            currentPasswordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (!currentPasswordField.getText().toString().equals(Player.getInstance(getBaseContext()).getPassword())) {
                            error = true;

                            currentPasswordError.setText("کلمه عبور معتبر نیست.");
                            currentPasswordError.setVisibility(View.VISIBLE);
                            currentPasswordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        if (newPasswordField.getText().toString().trim().isEmpty()) {
                            error = true;

                            newPasswordError.setText("کلمه عبور جدید را وارد کنید.");
                            newPasswordError.setVisibility(View.VISIBLE);
                            newPasswordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                        } else if (newPasswordField.getText().toString().length() < 3) {
                            error = true;

                            newPasswordError.setText("کلمه عبور حداقل باید سه حرف باشد.");
                            newPasswordError.setVisibility(View.VISIBLE);
                            newPasswordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                        }

                        // The repeat check runs only when both fields are non-empty, to avoid
                        // overwriting their "required" messages. It compares the exact strings, so
                        // "abc" against "abc" fails while "abc " against "abc" does not.
                        if (!currentPasswordField.getText().toString().trim().isEmpty() && !newPasswordField.getText().toString().trim().isEmpty()) {
                            if (newPasswordField.getText().toString().equals(currentPasswordField.getText().toString())) {
                                error = true;

                                newPasswordError.setText("کلمه عبور جدید تکراری است.");
                                newPasswordError.setVisibility(View.VISIBLE);
                                newPasswordField.setBackground(getResources().getDrawable(R.drawable.box_error));
                            }
                        }

                        return !error;
                    }

                    // Sends the untrimmed old and new passwords, matching what was validated and
                    // what is stored on success.
                    private Map<String, String> buildChangePasswordParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("method", HotDataLoader.ApiMethod.changePassword.toString());
                        params.put("oldPassword", currentPasswordField.getText().toString());
                        params.put("newPassword", newPasswordField.getText().toString());
                        return params;
                    }
                });

                // Starts a 500 ms bounce from half size to full on the dialog's base view, just
                // before the dialog is shown.
                new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                        .setInterpolator(Ease.BOUNCE_OUT)
                        .setDuration(500)
                        .build()
                        .start();

                dialog.show();
            }
        });

        // Plays the back sound instead of the click and closes the avatar overlay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playBack();
                hideAvatarPicker();
            }
        });

        // Fetches the player's avatar list on each tap. The overlay appears only after the request
        // succeeds, and an error shows only a toast.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();
                UiUtils.hideKeyboard(Profile.this);

                HotDataLoader task = new HotDataLoader.Builder(Profile.this)
                        .addAuthParams(buildAvatarParams())
                        .setOnError(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(Profile.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                            }
                        })
                        .setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                // Makes the overlay visible, then scales its shop and close
                                // buttons up from 40% of their size.
                                avatarLayout.setVisibility(View.VISIBLE);

                                new ViewAnimator2.AnimationBuilder(shopButton)
                                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f, 1f)
                                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.4f, 1f)
                                        .setInterpolator(Ease.QUART_OUT)
                                        .build()
                                        .start();

                                new ViewAnimator2.AnimationBuilder(closeButton)
                                        .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f, 1f)
                                        .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.4f, 1f)
                                        .setInterpolator(Ease.QUART_OUT)
                                        .build()
                                        .start();

                                // A new adapter is built per open, because hideAvatarPicker sets
                                // the grid's adapter to null.
                                AvatarAdapter adapter = new AvatarAdapter(getBaseContext());
                                adapter.addAll(getPayload().getSuccess().getPlayerAvatars());
                                avatarGrid.setAdapter(adapter);
                            }
                        })
                        .build();

                task.execute();
            }

            private Map<String, String> buildAvatarParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", HotDataLoader.ApiMethod.getPlayerAvatar.toString());
                return params;
            }

            // Grid adapter for avatars. Resource 0 is passed because getView inflates its own row
            // layout.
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
                    // Reuses recycled rows and inflates only when none is given.
                    if (convertView == null)
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_select_avatar_item, null);

                    NetworkOriginalImageView imageView = (NetworkOriginalImageView) convertView.findViewById(R.id.ivItem);
                    imageView.setImageUrl(getItem(position).getLink(), VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
                    // The row's tag holds the Avatar itself, which the grid's item click listener
                    // reads back.
                    convertView.setTag(getItem(position));

                    // Runs on every bind, recycled rows included, so rows scrolled into view also
                    // flip in from -100 degrees on the X axis.
                    new ViewAnimator2.AnimationBuilder(convertView)
                            .addProperty(ViewAnimator2.ViewProperty.rotationX, -100f, 0f)
                            .setInterpolator(Ease.QUART_OUT)
                            .build()
                            .start();

                    return convertView;
                }

                /**
                 * Unlike the spinner adapters, no hint row is appended here, so the full count is
                 * reported.
                 */
                @Override
                public int getCount() {
                    return super.getCount();
                }
            }
        });

        // A tap on the overlay's backdrop closes it without sound.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAvatarPicker();
            }
        });

        // Takes the Avatar from the tapped row's tag, shows its image and stores its id in
        // avatarImage's tag. Nothing is sent until Accept, which reads that tag into avatarID.
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Feedback.getInstance(getBaseContext()).playClick();
                hideAvatarPicker();
                Avatar avatar = (Avatar) view.getTag();
                avatarImage.setImageUrl(avatar.getLink(), VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
                avatarImage.setTag(avatar.getId());
            }
        });

        // Only hides the keyboard; the chosen date is read from the picker at submit.
        birthdayPicker.setOnDateChangedListener(new PersianDatePicker.DateChangedListener() {
            @Override
            public void onDateChanged(int year, int month, int day) {
                UiUtils.hideKeyboard(Profile.this);
            }
        });

        // Opens the Shop activity and closes the overlay behind it, so returning lands on the
        // form.
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(getBaseContext()).playClick();

                startActivity(new Intent(Profile.this, Shop.class));

                hideAvatarPicker();
            }
        });

        // The field is disabled once the email is confirmed (see loadInitialData), and then this
        // handler does nothing. On API 23 and up GET_ACCOUNTS is requested at runtime with code
        // 1000, and onRequestPermissionsResult opens the picker if it is granted.
        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailField.isEnabled()) {
                    Feedback.getInstance(getBaseContext()).playClick();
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
            }
        });
    }

    /**
     * Lists device account names that match Android's email pattern, with duplicates removed and
     * first-seen order kept. The list is offered in a popup anchored under the email field, and no
     * popup appears when nothing matches.
     */
    private void showEmailPicker() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(Profile.this).getAccounts();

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
            EmailAdapter adapter = new EmailAdapter(getBaseContext());
            adapter.addAll(emails);
            popup.setAdapter(adapter);
            popup.setAnchorView(emailField);
            // The height is 48 dp per row up to three rows, then capped so the list scrolls. For
            // example, 1 address gives 48 dp, 2 give 96 dp, and 5 give 144 dp.
            popup.setHeight((int) UiUtils.dpToPx(getBaseContext(), (emails.size() < 3) ? emails.size() * 48 : 144));
            // Modal, so touches outside dismiss the popup rather than reach the form.
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index i lines up with emails because the adapter was filled from that same
                    // list in order.
                    emailField.setText(emails.get(i));
                    popup.dismiss();
                }
            });
            popup.show();

            UiUtils.hideKeyboard(Profile.this);
        }
    }

    /**
     * Keeps the radios mutually exclusive by hand and hides the keyboard so it does not cover the
     * form.
     */
    private void selectFemale() {
        maleRadio.setChecked(false);
        femaleRadio.setChecked(true);
        UiUtils.hideKeyboard(Profile.this);
    }

    private void selectMale() {
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);
        UiUtils.hideKeyboard(Profile.this);
    }

    /**
     * Hides the overlay and drops the grid's adapter, so the next open starts from a freshly
     * fetched list.
     */
    private void hideAvatarPicker() {
        avatarLayout.setVisibility(View.GONE);
        avatarGrid.setAdapter(null);
    }

    /**
     * Fills the form from Player and starts the list requests. The two requests and the local
     * prefill run without waiting on each other, so spinners may fill in after the other fields.
     */
    private void loadInitialData() {
        applyFonts();
        // Keeps the soft keyboard closed when the screen opens even though text fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 86400000 ms is 24 hours of cache. A server error shows a toast and closes the screen,
        // and onFailure closes it without a message.
        HotDataLoader task = new HotDataLoader.Builder(Profile.this)
                .addAuthParams(buildProvinceParams())
                .setCacheTime(86400000L)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(Profile.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                        finish();
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        // Appends a hint Province with only a title to the payload's list, and the
                        // count includes it. For example, 31 provinces give provinceCount 32, the
                        // hint at index 31, and an adapter count of 31.
                        List<Province> provinces = getPayload().getSuccess().getProvinces();
                        Province provinceHint = new Province();
                        provinceHint.setTitle("استان محل سکونت");
                        provinces.add(provinceHint);
                        provinceCount = provinces.size();

                        ProvinceAdapter adapter = new ProvinceAdapter(getBaseContext());
                        adapter.addAll(provinces);
                        provinceSpinner.setAdapter(adapter);

                        // The default is the hint row. The loop moves the selection to the
                        // player's saved province, and the last match wins if ids repeat. With no
                        // match the hint stays selected, which validation reports as unchosen.
                        int index = provinces.size() - 1;
                        for (int i = 0; i < provinces.size(); i++) {
                            if (provinces.get(i).getId() == Player.getInstance(getBaseContext()).getProvinceId())
                                index = i;
                        }

                        provinceSpinner.setSelection(index);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                })
                .build();

        task.execute();

        // The same variable is reused for the football request. The first task was already
        // executed, so both run concurrently.
        task = new HotDataLoader.Builder(Profile.this)
                .addAuthParams(buildFootballParams())
                .setCacheTime(86400000L)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(Profile.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                        finish();
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        // Same scheme as provinces: a hint Group is appended, footballCount
                        // includes it, and the saved football id picks the selection.
                        List<Group> groups = getPayload().getSuccess().getFootballs();
                        Group groupHint = new Group();
                        groupHint.setTitle("تیم فوتبال محبوبتان");
                        groups.add(groupHint);
                        footballCount = groups.size();

                        FootballAdapter adapter = new FootballAdapter(getBaseContext());
                        adapter.addAll(groups);
                        footballSpinner.setAdapter(adapter);

                        int index = groups.size() - 1;
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).getId() == Player.getInstance(getBaseContext()).getFootballId())
                                index = i;
                        }

                        footballSpinner.setSelection(index);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                })
                .build();

        task.execute();

        // Shows the stored avatar and tags the view with its id, so an unchanged avatar is still
        // sent on submit.
        avatarImage.setImageUrl(Player.getInstance(getBaseContext()).getAvatar(),
                VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
        avatarImage.setTag(Player.getInstance(getBaseContext()).getAvatarId());
        nameField.setText(Player.getInstance(getBaseContext()).getName());

        // The email is prefilled when stored. A confirmed email also locks the field, and the text
        // color is set explicitly for the disabled state.
        if (UiUtils.isNotEmpty(Player.getInstance(getBaseContext()).getEmail())) {
            emailField.setText(Player.getInstance(getBaseContext()).getEmail());
            if (Player.getInstance(getBaseContext()).isConfirmEmail()) {
                emailField.setEnabled(false);
                emailField.setTextColor(getResources().getColor(R.color.text));
            }
        }

        // A player with no stored password sees the password field and no change-password link.
        // Otherwise both keep the visibility the layout gives them.
        if (!UiUtils.isNotEmpty(Player.getInstance(getBaseContext()).getPassword())) {
            passwordField.setVisibility(View.VISIBLE);
            changePasswordLabel.setVisibility(View.GONE);
        }

        // A gender other than male or female leaves both radios unchecked.
        if (Player.getInstance(getBaseContext()).getGender() == Player.Gender.male)
            selectMale();
        else if (Player.getInstance(getBaseContext()).getGender() == Player.Gender.female)
            selectFemale();

        // Zero in any part means no stored birthday, and the picker keeps its own default date.
        if (birthDay > 0 && birthMonth > 0 && birthYear > 0) {
            PersianDate persianDate = new PersianDate();
            persianDate.setDate(birthYear, birthMonth, birthDay);

            birthdayPicker.setDisplayPersianDate(persianDate);
        }

        animateEntrance();
    }

    /**
     * Slides each form view up from 100 dp over 800 ms, each starting 200 ms after the previous
     * one. With the password field shown the delays are avatar 0, name 200, email 400, password
     * 600, province 800, football 1000, gender 1200 and birthday 1400. Without it, province starts
     * at 600, the birthday at 1200 and the change-password link at 1400.
     */
    private void animateEntrance() {
        new ViewAnimator2.AnimationBuilder(avatarImage)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(0)
                .build()
                .start();

        new ViewAnimator2.AnimationBuilder(nameField)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(200)
                .build()
                .start();

        new ViewAnimator2.AnimationBuilder(emailField)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(400)
                .build()
                .start();

        int delay = 600;

        // Uses the same condition as loadInitialData, so only the visible one of the password
        // field and the change-password link is animated.
        if (!UiUtils.isNotEmpty(Player.getInstance(getBaseContext()).getPassword())) {
            new ViewAnimator2.AnimationBuilder(passwordField)
                    .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                    .setInterpolator(Ease.QUART_OUT)
                    .setDuration(800)
                    .setStartDelay(delay)
                    .build()
                    .start();

            delay += 200;
        }

        new ViewAnimator2.AnimationBuilder(provinceSpinner)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(delay)
                .build()
                .start();

        delay += 200;

        new ViewAnimator2.AnimationBuilder(footballSpinner)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(delay)
                .build()
                .start();

        delay += 200;

        new ViewAnimator2.AnimationBuilder(genderLayout)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(delay)
                .build()
                .start();

        delay += 200;

        new ViewAnimator2.AnimationBuilder(findViewById(R.id.rlBirthday))
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                .setInterpolator(Ease.QUART_OUT)
                .setDuration(800)
                .setStartDelay(delay)
                .build()
                .start();

        if (UiUtils.isNotEmpty(Player.getInstance(getBaseContext()).getPassword())) {
            delay += 200;

            new ViewAnimator2.AnimationBuilder(changePasswordLabel)
                    .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 100, 0)
                    .setInterpolator(Ease.QUART_OUT)
                    .setDuration(800)
                    .setStartDelay(delay)
                    .build()
                    .start();
        }
    }

    /**
     * Request map for the province list, cached for a day by the caller.
     */
    private Map<String, String> buildProvinceParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.getProvince.toString());
        return params;
    }

    private Map<String, String> buildFootballParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.getFootball.toString());
        return params;
    }

    /**
     * Applies typefaces and color tints to the activity's views and sets the status bar color. It
     * is called from loadInitialData before any data arrives.
     */
    private void applyFonts() {
        acceptButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

        changePasswordLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
        nameField.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        emailField.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        passwordField.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

        // getCompoundDrawables returns left, top, right, bottom, so index 2 tints the label's
        // right-side drawable. This relies on the layout giving it one.
        changePasswordLabel.getCompoundDrawables()[2].setColorFilter(getResources().getColor(R.color.profile), PorterDuff.Mode.SRC_ATOP);

        maleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        femaleLabel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

        // The birthday picker takes a font, a text size of 18 and the profile color through its
        // own setter.
        birthdayPicker.setFont(FontProvider.getInstance(getBaseContext()).getIsmLightFont(), 18, getResources().getColor(R.color.profile));

        nameError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        emailError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        passwordError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        provinceError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        footballError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        genderError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());

        shopButton.getBackground().setColorFilter(getResources().getColor(R.color.profileShopButton), PorterDuff.Mode.SRC_ATOP);
        shopButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

        closeButton.getBackground().setColorFilter(getResources().getColor(R.color.profileCloseBSL), PorterDuff.Mode.SRC_ATOP);

        // Status bar color is set through the BaseActivity helper to match the screen's color.
        setStatusBarColor(getResources().getColor(R.color.profile));
    }

    /**
     * Assigns the view fields and copies the birthday from Player. setResult marks the default
     * outcome as canceled, and no code here changes it.
     */
    private void bindViews() {
        setResult(RESULT_CANCELED);

        acceptButton = (Button) findViewById(R.id.btnAccept);
        shopButton = (Button) findViewById(R.id.btnShop);
        avatarLayout = (RelativeLayout) findViewById(R.id.rlAvatar);
        closeButton = (ImageButton) findViewById(R.id.ibClose);
        avatarGrid = (GridView) findViewById(R.id.gvMain);
        avatarImage = (NetworkOriginalImageView) findViewById(R.id.ivAvatar);
        nameField = (EditText) findViewById(R.id.etUsername);
        emailField = (EditText) findViewById(R.id.etEmail);
        passwordField = (EditText) findViewById(R.id.etPassword);
        provinceSpinner = (Spinner) findViewById(R.id.spProvince);
        footballSpinner = (Spinner) findViewById(R.id.spFootball);
        genderLayout = (LinearLayout) findViewById(R.id.llGender);
        maleRadio = (RadioButton) findViewById(R.id.rbMale);
        femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
        maleLabel = (TextView) findViewById(R.id.tvMale);
        femaleLabel = (TextView) findViewById(R.id.tvFemale);
        birthdayPicker = (PersianDatePicker) findViewById(R.id.pdpBirthday);
        changePasswordLabel = (TextView) findViewById(R.id.tvChangePassword);
        nameError = (TextView) findViewById(R.id.tvUsernameError);
        emailError = (TextView) findViewById(R.id.tvEmailError);
        passwordError = (TextView) findViewById(R.id.tvPasswordError);
        provinceError = (TextView) findViewById(R.id.tvProvinceError);
        footballError = (TextView) findViewById(R.id.tvFootballError);
        genderError = (TextView) findViewById(R.id.tvGenderError);

        birthDay = Player.getInstance(getBaseContext()).getDay();
        birthMonth = Player.getInstance(getBaseContext()).getMonth();
        birthYear = Player.getInstance(getBaseContext()).getYear();

        // Limit the height of the spinners' dropdown popups
        try {
            // Spinner's dropdown popup is a private field, so it is read through reflection. Any
            // failure, such as a missing field or a popup that is not a ListPopupWindow, is caught
            // and printed, leaving the default height.
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);

            ListPopupWindow popup = (ListPopupWindow) field.get(provinceSpinner);
            // 216 dp tall dropdowns.
            popup.setHeight((int) UiUtils.dpToPx(getBaseContext(), 216));

            popup = (ListPopupWindow) field.get(footballSpinner);
            popup.setHeight((int) UiUtils.dpToPx(getBaseContext(), 216));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The last item is a hint and is left out of the dropdown count
    private class ProvinceAdapter extends ArrayAdapter<Province> {

        /**
         * Resource 0 is passed because getView inflates spinner_row itself.
         */
        public ProvinceAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows and the closed spinner share one row builder.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
            textView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

            // getCount excludes the hint, so this position is exactly the hint's index. Only the
            // closed spinner showing the hint selection gets the hint color. For example, with 32
            // items getCount is 31 and the hint sits at 31.
            if (position == getCount())
                textView.setTextColor(getResources().getColor(R.color.profileHint));
            else
                textView.setTextColor(getResources().getColor(R.color.profile));

            textView.setText(getItem(position).getTitle());

            // The item id becomes the row's tag, and buildUpdateParams reads it from the spinner's
            // selected view.
            convertView.setTag(getItem(position).getId());

            // Each row slides in from 10 dp to the left when built.
            new ViewAnimator2.AnimationBuilder(convertView)
                    .addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0)
                    .setInterpolator(Ease.QUART_OUT)
                    .build()
                    .start();

            return convertView;
        }

        @Override
        public int getCount() {
            // getItem still reaches the hidden last item, which lets setSelection and getView show
            // the hint in the closed spinner.
            return super.getCount() - 1;
        }
    }

    // The last item is a hint and is left out of the dropdown count
    private class FootballAdapter extends ArrayAdapter<Group> {

        /**
         * Behaves exactly like ProvinceAdapter but for Group items; the hint index and tag rules
         * are the same.
         */
        public FootballAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
            textView.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

            // The hint's index equals getCount, so it is drawn in the hint color.
            if (position == getCount())
                textView.setTextColor(getResources().getColor(R.color.profileHint));
            else
                textView.setTextColor(getResources().getColor(R.color.profile));

            textView.setText(getItem(position).getTitle());

            // Tag holds the Group id that buildUpdateParams sends as footballID.
            convertView.setTag(getItem(position).getId());

            new ViewAnimator2.AnimationBuilder(convertView)
                    .addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0)
                    .setInterpolator(Ease.QUART_OUT)
                    .build()
                    .start();

            return convertView;
        }

        @Override
        public int getCount() {
            // Excludes the appended hint row from the dropdown count.
            return super.getCount() - 1;
        }
    }

    /**
     * Row adapter for the email popup, showing each address text in a centered row.
     */
    private class EmailAdapter extends ArrayAdapter<String> {

        public EmailAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The typeface is set only when a row is first inflated; recycled rows keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_row_center, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                textView.setTypeface(FontProvider.getInstance(getContext()).getIsmLightFont());
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv);
            textView.setText(getItem(position));
            // The address is stored as the text view's tag as well as its text.
            textView.setTag(getItem(position));

            return convertView;
        }
    }

    /**
     * Code 1000 matches the GET_ACCOUNTS request from the email field. The picker opens only when
     * the first result is granted, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showEmailPicker();
            }
        }
    }

    /**
     * The back sound plays in both cases. With the avatar overlay open, back only closes it, and a
     * second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        Feedback.getInstance(getBaseContext()).playBack();

        if (avatarLayout.isShown())
            hideAvatarPicker();
        else
            super.onBackPressed();
    }
}
