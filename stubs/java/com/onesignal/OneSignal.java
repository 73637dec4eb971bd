// Stand-in for the OneSignal push SDK, written for this project, with only the members the app
// calls. init() stores the app id and player id where the SDK keeps them (prefs "OneSignal").
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {
    static final String APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private static Context appContext;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        if (appContext == null) return;
        prefs(appContext).edit().putString("GT_TAG_" + key, value).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(OneSignal.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void init() {
            appContext = context;
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit().putString("GT_APP_ID", APP_ID);
            if (prefs.getString("GT_PLAYER_ID", null) == null) {
                editor.putString("GT_PLAYER_ID", UUID.randomUUID().toString());
            }
            editor.apply();
        }
    }
}
