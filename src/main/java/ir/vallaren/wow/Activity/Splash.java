package ir.vallaren.wow.Activity;

import android.content.Intent;
import android.os.Bundle;

import ir.vallaren.wow.Tools.PreferenceStore;

/**
 * The launcher: a signed-in player goes to Main, anyone else to Welcome.
 */
public class Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = PreferenceStore.getInstance(getBaseContext()).getBoolean(PreferenceStore.loginKey, false);
        startActivity(new Intent(this, signedIn ? Main.class : Welcome.class));
        finish();
    }
}
