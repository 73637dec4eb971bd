/*
 * Tests how the app handles OneSignal pushes under Robolectric. Each test builds a push payload
 * with message(), broadcasts it as OneSignal's background broadcast with send(), and waits for the
 * single notification it posts with push(). tap() then fires that notification's content intent
 * and runs the click service by hand. The tests check the notification's extras, the opens
 * GameServer records and the activity the tap starts. All helpers share the application and its
 * NotificationManager, and push() clears every notification first so that the one it finds is the
 * new one.
 */
package ir.vallaren.wow.Tools.oneSignal;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ir.vallaren.wow.Activity.Main;
import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The push's "a" object as the push panel sends it. */
    private static JSONObject message(String action, String uri, String model, String icon, String background) throws Exception {
        // The title, comment and both colours are fixed so assertions can compare against them;
        // only the action, uri, model and the two image URLs vary.
        return new JSONObject().put("title", "جایزه امروز").put("comment", "سکه‌ات را بگیر").put("action", action)
                .put("uri", uri).put("model", model).put("title_text_color", "#102030").put("comment_text_color", "#405060")
                .put("large_icon_url", icon).put("background_url", background);
    }

    private static String image(String name) {
        // GameServer answers any /img/ path with a generated 16 x 16 PNG, which is why the picture
        // width checks below expect 16.
        return GameServer.base() + "/img/" + name + ".png";
    }

    /** Sends OneSignal's background broadcast with the push; "a" null leaves it out. */
    private void send(String id, JSONObject a) throws Exception {
        Bundle data = new Bundle();
        // The push id goes under "i" and the message under "a"; putOpt adds nothing for a null a,
        // so send(id, null) yields a payload with only an id.
        data.putString("custom", new JSONObject().put("i", id).putOpt("a", a).toString());
        app.sendBroadcast(new Intent("com.onesignal.BackgroundBroadcast.RECEIVE").setPackage(app.getPackageName()).putExtra("data", data));
        idle();
    }

    /** Sends the push and returns the notification it posts (the only one shown). */
    private Notification push(String id, JSONObject a) throws Exception {
        // Clearing first makes a count of one mean this push's notification, so get(0) below is
        // that notification.
        manager.cancelAll();
        send(id, a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).size() == 1;
            }
        });
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification: its intent runs the click service; returns the activity it opened, or null. */
    private Intent tap(Notification notification) throws Exception {
        // Under Robolectric, sending the PendingIntent only records the service start; the service
        // is then built and its onHandleIntent is called directly on this thread.
        notification.contentIntent.send();
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals(OneSignalNotificationClickService.class.getName(), call.getComponent().getClassName());
        Robolectric.buildService(OneSignalNotificationClickService.class, call).create().get().onHandleIntent(call);
        // Null when the click service started no activity for this push.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the stand-in has recorded this many opens. */
    private static void reported(final int opens) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count is exact and covers every open recorded since GameServer was last
                // reset, so it accumulates across all taps in a test.
                return GameServer.opens().size() == opens;
            }
        });
    }

    private static int width(Notification notification, String key) {
        return ((Bitmap) notification.extras.getParcelable(key)).getWidth();
    }

    @Test
    public void pushShowsItsPictureAndItsTapReportsTheOpenAndOpensMain() throws Exception {
        signIn("سهراب");
        Notification shown = push("push-1", message("open", "", "bigimage", "", image("news")));
        assertEquals("جایزه امروز", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.app.Notification$BigPictureStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));
        // 16 is GameServer's generated image, not the bundled 64-wide fallback, so the downloaded
        // picture was used.
        assertEquals(16, width(shown, Notification.EXTRA_PICTURE));
        Intent opened = tap(shown);
        reported(1);
        JSONObject report = GameServer.opens().get(0);
        SharedPreferences oneSignal = app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        assertEquals("push-1", report.getString("id"));
        // Both ids are the values the OneSignal init() stored in the "OneSignal" preferences, so
        // the open report is tied to this install.
        assertEquals(oneSignal.getString("GT_APP_ID", null), report.getJSONObject("body").getString("app_id"));
        assertEquals(oneSignal.getString("GT_PLAYER_ID", null), report.getJSONObject("body").getString("player_id"));
        assertTrue(report.getJSONObject("body").getBoolean("opened"));
        // The tap only records the activity intent, so Main is started here with that intent to
        // check that it shows the signed-in name.
        Main main = start(Main.class, opened);
        settle();
        assertEquals("سهراب", text(main.getWindow().getDecorView(), R.id.tvName));
    }

    @Test
    public void eachStyleShowsOrFallsBackToAPlainNotification() throws Exception {
        Notification big = push("1", message("none", "", "bigtext", "", ""));
        assertEquals("android.app.Notification$BigTextStyle", big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("سکه‌ات را بگیر", big.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // bigContentView is a RemoteViews, so it is inflated into a throwaway FrameLayout to read
        // its title, colour and background.
        View custom = push("2", message("none", "", "custom", image("icon"), image("back"))).bigContentView.apply(app, new FrameLayout(app));
        assertEquals("جایزه امروز", ((TextView) custom.findViewById(R.id.tvTitle)).getText().toString());
        // "#405060" from comment_text_color reads back with full alpha as 0xff405060.
        assertEquals(0xff405060, ((TextView) custom.findViewById(R.id.tvContent)).getCurrentTextColor());
        assertTrue(((ImageView) custom.findViewById(R.id.ivBackground)).getDrawable() != null);

        // custom without its large icon, and the picture styles without a picture, show plainly.
        for (JSONObject plain : new JSONObject[]{message("none", "", "custom", "", image("back")),
                message("none", "", "bigimage", image("icon"), ""), message("none", "", "custom", image("icon"), "")}) {
            // All three iterations reuse push id "3"; push() cancels everything first, so each
            // iteration sees only its own notification.
            Notification shown = push("3", plain);
            // Plain means neither the custom layout nor any style template.
            assertNotEquals(R.layout.notification_custom, shown.bigContentView.getLayoutId());
            assertNull(shown.extras.getString(Notification.EXTRA_TEMPLATE));
        }
        // A picture that fails to download is replaced by the bundled one (64 x 32).
        assertEquals(64, width(push("4", message("none", "", "bigimage", "", GameServer.base() + "/missing.png")), Notification.EXTRA_PICTURE));
    }

    @Test
    public void aPushWithoutItsMessageOrWithABadKeyShowsNothing() throws Exception {
        send("1", null);
        // Each of the four sends is malformed in one way: no "a", an unknown action, an unknown
        // model, and no "uri" key.
        send("2", message("open", "", "normal", "", "").put("action", "call"));
        send("3", message("open", "", "normal", "", "").put("model", "video"));
        JSONObject missing = message("open", "", "normal", "", "");
        missing.remove("uri");
        send("4", missing);
        // A single check after all four sends; any one of them posting a notification would make
        // the count non-zero.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aTapOpensItsOwnTargetOnlyWhenItCan() throws Exception {
        // push() cancels the earlier notifications, but the test keeps the Notification objects
        // and their PendingIntents, so all three can still be tapped.
        Notification page = push("1", message("web", "https://example.com/news", "normal", "", ""));
        Notification ftp = push("2", message("web", "ftp://example.com/news", "normal", "", ""));
        Notification none = push("3", message("none", "", "normal", "", ""));
        // Each notification keeps its own push: the later ones are tapped first.
        assertNull(tap(none));
        // An ftp link is not opened, even though the action is web.
        assertNull(tap(ftp));
        Intent browser = tap(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.com/news", browser.getDataString());

        // action, app, intent action, the push's uri, the link opened
        String[][] apps = {{"market", "com.farsitel.bazaar", Intent.ACTION_VIEW, "ir.vallaren.wow", "bazaar://details?id=ir.vallaren.wow"},
                {"comment", "com.farsitel.bazaar", Intent.ACTION_EDIT, "ir.vallaren.wow", "bazaar://details?id=ir.vallaren.wow"},
                {"telegram", "org.telegram.messenger", Intent.ACTION_VIEW, "https://t.me/wow", "https://t.me/wow"},
                {"instagram", "com.instagram.android", Intent.ACTION_VIEW, "https://instagram.com/wow", "https://instagram.com/wow"}};
        // Before the target apps are installed, each tap opens nothing.
        for (String[] target : apps)
            assertNull(tap(push("4", message(target[0], target[3], "normal", "", ""))));
        for (String[] target : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = target[1];
            // Registering a PackageInfo with this name makes the package manager report the app as
            // installed, so this tap opens it.
            shadowOf(app.getPackageManager()).installPackage(info);
            Intent opened = tap(push("5", message(target[0], target[3], "normal", "", "")));
            assertEquals(target[1], opened.getPackage());
            assertEquals(target[2], opened.getAction());
            assertEquals(target[4], opened.getDataString());
        }
        // 3 taps above, plus 4 while the apps are missing and 4 after installing them, give 11;
        // every tap is reported as an open, even one that opens nothing.
        reported(3 + 8);
    }
}
