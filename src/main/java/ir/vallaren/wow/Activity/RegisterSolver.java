/*
 * Screen with one bank-card field and a register button. The button clears any earlier error,
 * rejects blank input on the device, and otherwise sends the trimmed card number with the
 * registerSolver method through HotDataLoader. A server error shows a short toast and leaves the
 * screen open for another try. On success the server's message is shown, RESULT_OK is set and the
 * activity finishes. The header back button plays the back sound before the default back handling.
 */
package ir.vallaren.wow.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the player as a solver with the bank card number that the coins are paid to. Main
 * opens it for a result; RESULT_OK means the server accepted, and the reply's player is a solver.
 * With "already" the player's own card is shown to be changed.
 */
public class RegisterSolver extends BaseActivity {

    private EditText etBankCard;
    private TextView tvMessage, tvBankCardError;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_solver);
        etBankCard = (EditText) findViewById(R.id.etBankCard);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvBankCardError = (TextView) findViewById(R.id.tvBankCardError);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
        etBankCard.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        tvBankCardError.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        btnRegister.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        setStatusBarColor(getResources().getColor(R.color.bank));

        // The field is prefilled only when the launching intent sets "already"; a missing extra
        // defaults to false and the field stays empty.
        if (getIntent().getBooleanExtra("already", false)) {
            etBankCard.setText(Player.getInstance(getBaseContext()).getBankCard());
        }

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playBack();
                onBackPressed();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // The error text and frame are reset on every tap, so a corrected entry no longer
                // shows the earlier error.
                tvBankCardError.setVisibility(View.GONE);
                UiUtils.setBackgroundKeepPadding(etBankCard, R.drawable.box);
                // Only blank or whitespace-only input is caught here; the card number's format and
                // length are not checked on this screen.
                if (etBankCard.getText().toString().trim().isEmpty()) {
                    tvBankCardError.setText("شماره کارت بانکی خود را وارد کنید.");
                    tvBankCardError.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundKeepPadding(etBankCard, R.drawable.box_error);
                    return;
                }
                // Each tap that passes the check builds a new request from the field's current
                // text.
                new HotDataLoader.Builder(RegisterSolver.this)
                        .addAuthParams(buildRegisterParams())
                        .setOnError(new DataRunnable() {
                            @Override
                            public void run() {
                                // The error's code is not passed on here; the toast always gets
                                // Toast.LENGTH_SHORT, and the screen stays open so the player can
                                // edit and retry.
                                UiUtils.showToast(RegisterSolver.this, getPayload().getError().getMessage(), Toast.LENGTH_SHORT);
                            }
                        })
                        .setOnSuccess(new DataRunnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(RegisterSolver.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                                // The result is set before finish so the caller receives RESULT_OK
                                // along with the finish.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).build().execute();
            }
        });
    }

    private Map<String, String> buildRegisterParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.registerSolver.toString());
        // Trimmed the same way as the emptiness check, so "  1234 " is sent as "1234".
        params.put("bankCard", etBankCard.getText().toString().trim());
        return params;
    }
}
