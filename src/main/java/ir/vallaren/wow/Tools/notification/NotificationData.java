/*
 * Holds one notification's content, look and behaviour as plain fields, with setters that store
 * values without checks. NotificationBuilder fills it in one pass, and the push receiver then
 * overwrites the channel with the push's id. The nested Action and Style enums are looked up by
 * exact constant name from incoming JSON strings, so their names must match what the payload
 * sends.
 */
package ir.vallaren.wow.Tools.notification;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class NotificationData {

    /**
     * timestamp and badgeCount have setters but no getters in this class.
     */
    private long timestamp;
    private int notificationId;
    private int visibility;
    private int priority;
    private int badgeCount;
    /**
     * The push receiver stores the push's "i" id here after parsing.
     */
    private String channel;
    private String title;
    private String message;
    /**
     * Colour strings are stored as given; the builder's default is "#000000", and nothing here
     * checks the format.
     */
    private String titleColor;
    private String messageColor;
    private String url;
    private int accentColor;
    private boolean ledEnabled;

    private boolean sound;
    private boolean vibrate;

    /**
     * getButtons and setButtons pass the list reference through, so a change made through either
     * side is visible to the other.
     */
    private List<NotificationCompat.Action> buttons;
    private Uri link;

    /**
     * The parser passes null for the bitmap and only a URL for largeIconUrl, so objects built from
     * push JSON carry a null largeIcon beside its URL.
     */
    private Bitmap largeIcon;
    private String largeIconUrl;
    private String backgroundUrl;
    private Style style;

    private long[] vibrationPattern;
    private Action action;

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public List<NotificationCompat.Action> getButtons() {
        return buttons;
    }

    public void setButtons(List<NotificationCompat.Action> buttons) {
        this.buttons = buttons;
    }

    public Uri getLink() {
        return link;
    }

    public void setLink(Uri link) {
        this.link = link;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public long[] getVibrationPattern() {
        return vibrationPattern;
    }

    public void setVibrationPattern(long[] vibrationPattern) {
        this.vibrationPattern = vibrationPattern;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isLedEnabled() {
        return ledEnabled;
    }

    public void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    /**
     * Matched with valueOf against the JSON "action" value and the click intent's "action" extra.
     * valueOf is case-sensitive, so "Web" throws IllegalArgumentException instead of matching web.
     * none has no case in the click switch, so it opens nothing.
     */
    public enum Action {
        open,
        web,
        instagram,
        telegram,
        market,
        comment,
        none
    }

    /**
     * Chosen by valueOf on the JSON "model" key; an unknown or differently cased name such as
     * "BigText" makes the parser return null.
     */
    public enum Style {
        normal,
        bigtext,
        bigimage,
        custom
    }
}
