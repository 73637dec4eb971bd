/*
 * Handles a tap on a pushed notification by first reporting the open to OneSignal, then turning
 * the action and uri extras into an activity intent and starting it. Because the report comes
 * first, it is sent even when the target app is missing or the uri is rejected. The handler
 * returns without starting anything when a required app is absent or a web uri is not http or
 * https.
 */
package ir.vallaren.wow.Tools.oneSignal;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.onesignal.OneSignal;

import ir.vallaren.wow.Activity.Main;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.notification.NotificationData;

import org.json.JSONObject;

public class OneSignalNotificationClickService extends IntentService {

    public OneSignalNotificationClickService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null extras bundle throws at once; a null or unknown action passes this line and
        // throws at valueOf below, after the open has been reported.
        String action = intent.getExtras().getString("action");
        String data = intent.getExtras().getString("uri");
        final String notificationId = intent.getExtras().getString("notification_id");

        reportOpened(getBaseContext(), notificationId);

        Intent resultIntent = null;
        Uri webPage;

        // Action.none has no case, so resultIntent stays null and the final check starts nothing.
        switch (NotificationData.Action.valueOf(action)) {
            case open:
                resultIntent = new Intent(this, Main.class);
                break;
            case web:
                webPage = Uri.parse(data);

                if (!isWebPage(webPage))
                    return;

                resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                resultIntent.setData(webPage);
                break;
            case market:
                resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse("bazaar://details?id=" + data));
                resultIntent.setPackage("com.farsitel.bazaar");

                // The store, Telegram and Instagram cases pin the intent to one package, so they
                // return early when that package is not installed rather than start an intent
                // nothing can handle.
                if (!UiUtils.isPackageInstalled(getBaseContext(), "com.farsitel.bazaar"))
                    return;

                break;
            case comment:
                // Same store uri as the market case, but with ACTION_EDIT instead of ACTION_VIEW.
                resultIntent = new Intent(Intent.ACTION_EDIT);
                resultIntent.setData(Uri.parse("bazaar://details?id=" + data));
                resultIntent.setPackage("com.farsitel.bazaar");

                if (!UiUtils.isPackageInstalled(getBaseContext(), "com.farsitel.bazaar"))
                    return;

                break;
            case telegram:
                resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse(data));
                resultIntent.setPackage("org.telegram.messenger");

                if (!UiUtils.isPackageInstalled(getBaseContext(), "org.telegram.messenger"))
                    return;

                break;
            case instagram:
                resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse(data));
                resultIntent.setPackage("com.instagram.android");

                if (!UiUtils.isPackageInstalled(getBaseContext(), "com.instagram.android"))
                    return;

                break;
        }

        if (resultIntent != null) {
            // Needed because startActivity is called from a service, not from an activity context.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(resultIntent);
        }
    }

    // Tells OneSignal that this notification was opened by the current player.
    private void reportOpened(Context context, final String notificationId) {
        // Values come from OneSignal's own SharedPreferences file; a missing key yields null, and
        // JSONObject.put with a null value leaves that key out of the body.
        final JSONObject parentJson = new JSONObject();

        try {
            parentJson.put("app_id", getOneSignalPrefs(context).getString("GT_APP_ID", null));
            parentJson.put("player_id", getOneSignalPrefs(context).getString("GT_PLAYER_ID", null));
            parentJson.put("opened", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The request runs on its own thread and a failure is only printed, so onHandleIntent goes
        // on to start the activity without waiting, and no retry is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();

                    MediaType MEDIA_TYPE =
                            MediaType.parse("application/json; charset=utf-8");

                    RequestBody body = RequestBody.create(MEDIA_TYPE, parentJson.toString());

                    Request request = new Request.Builder()
                            .url(System.getProperty("wow.onesignal", "https://onesignal.com/api/v1/") + "notifications/" + notificationId)
                            .put(body)
                            .build();

                    // Closing the response releases its connection; the status code is not
                    // checked.
                    client.newCall(request).execute().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private SharedPreferences getOneSignalPrefs(Context context) {
        return context.getSharedPreferences(OneSignal.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static boolean isWebPage(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
