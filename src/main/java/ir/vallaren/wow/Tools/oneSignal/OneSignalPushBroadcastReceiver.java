/*
 * Receives a OneSignal push broadcast and reads the payload's "custom" JSON. When that carries
 * additional data under "a", it parses the data into a NotificationData and shows it from a
 * background thread. Pushes without "a", or whose data fails to parse, show nothing here.
 */
package ir.vallaren.wow.Tools.oneSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ir.vallaren.wow.Tools.NotificationHelper;
import ir.vallaren.wow.Tools.notification.NotificationData;
import ir.vallaren.wow.Tools.notification.NotificationParser;

import org.json.JSONObject;

public class OneSignalPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "data" bundle or "custom" string makes the JSON step throw, and the catch
        // below drops the push.
        Bundle bundle = intent.getBundleExtra("data");

        try {
            JSONObject notificationJson = new JSONObject(bundle.getString("custom"));

            String notificationId = notificationJson.getString("i");

            if (notificationJson.has("a")) {
                // "a" is read as a string and parsed again into its own object.
                JSONObject data = new JSONObject(notificationJson.getString("a"));

                NotificationData notification = NotificationParser.fromJson(data);

                if (notification != null) {
                    // The push id "i" replaces the channel, which the builder left null.
                    notification.setChannel(notificationId);
                    showNotification(context, notification);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNotification(final Context context, final NotificationData notification) {
        // NotificationHelper downloads images, which Android refuses on the main thread; goAsync
        // keeps the broadcast alive until the notification is posted.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationHelper.show(context, notification);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Called in finally so the pending broadcast ends even when showing throws.
                    result.finish();
                }
            }
        }).start();
    }
}
