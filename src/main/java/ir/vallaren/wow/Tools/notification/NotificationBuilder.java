/*
 * Collects notification fields through chained with-methods and copies them into a new
 * NotificationData on build. The constructor fills in defaults first: a random id, normal style,
 * no action, an empty url, black text, and sound, vibration and LED off. A caller then overrides
 * only what it needs. Fields without a with-method, such as timestamp, channel, link, priority and
 * vibrationPattern, reach the built object as zero or null.
 */
package ir.vallaren.wow.Tools.notification;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {
    private String channel;
    private String title;
    private String message;
    private String titleColor;
    private String messageColor;
    private long timestamp;
    private int badgeCount = 0;
    private String url;
    private int notificationId;

    private boolean sound;
    private boolean vibrate;

    /**
     * Created empty in the constructor; build hands this same list instance to the
     * NotificationData, not a copy.
     */
    private List<NotificationCompat.Action> buttons;
    private Uri link;

    private Bitmap largeIcon;
    private String largeIconUrl;
    private String backgroundUrl;
    private NotificationData.Style style;

    private long[] vibrationPattern;
    private int priority;
    private int accentColor;
    private int visibility;
    private NotificationData.Action action;
    private boolean ledEnabled;

    public NotificationBuilder(String title, String message) {
        this.title = title;
        this.message = message;
        this.buttons = new ArrayList<>();
        this.style = NotificationData.Style.normal;
        this.action = NotificationData.Action.none;
        // random id in the range 1000..2000
        this.notificationId = (int) (Math.ceil(Math.random() * 1000) + 1000);
        // Empty rather than null, so a notification left at Action.none still carries a non-null
        // url.
        this.url = "";

        this.titleColor = "#000000";
        this.messageColor = "#000000";

        this.vibrate = false;
        this.sound = false;
        this.ledEnabled = false;
    }

    public NotificationBuilder withTextColors(String titleColor, String messageColor) {
        this.titleColor = titleColor;
        this.messageColor = messageColor;
        return this;
    }

    public NotificationBuilder withLargeIcon(Bitmap icon, String url) {
        this.largeIcon = icon;
        this.largeIconUrl = url;
        return this;
    }

    public NotificationBuilder withBackgroundUrl(String url) {
        this.backgroundUrl = url;
        return this;
    }

    public NotificationBuilder withStyle(NotificationData.Style style) {
        this.style = style;
        return this;
    }

    /**
     * Sets action and url as a pair; either may be passed as null and is stored as given.
     */
    public NotificationBuilder withAction(NotificationData.Action action, String url) {
        this.action = action;
        this.url = url;
        return this;
    }

    /**
     * Each call creates a fresh NotificationData from the current field values, so later
     * with-calls do not alter objects already built, except through the shared buttons list.
     */
    public NotificationData build() {
        NotificationData notification = new NotificationData();
        notification.setTimestamp(timestamp);
        notification.setNotificationId(notificationId);
        notification.setChannel(channel);
        notification.setTitle(title);
        notification.setMessage(message);
        notification.setTitleColor(titleColor);
        notification.setMessageColor(messageColor);
        notification.setUrl(url);
        notification.setLargeIcon(largeIcon);
        notification.setLargeIconUrl(largeIconUrl);
        notification.setBackgroundUrl(backgroundUrl);
        notification.setLink(link);
        notification.setPriority(priority);
        notification.setAccentColor(accentColor);
        notification.setVisibility(visibility);
        notification.setStyle(style);
        notification.setAction(action);
        notification.setButtons(buttons);
        notification.setVibrationPattern(vibrationPattern);

        notification.setVibrate(vibrate);
        notification.setSound(sound);
        notification.setLedEnabled(ledEnabled);

        notification.setBadgeCount(badgeCount);

        return notification;
    }
}
