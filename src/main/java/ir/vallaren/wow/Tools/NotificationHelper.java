/*
 * Turns a NotificationData into a posted system notification. show starts a chain where
 * prepareBigPicture fetches the optional background picture, prepareLargeIcon fetches the optional
 * large icon, and buildAndNotify builds the tap action, applies the style and posts through
 * NotificationManager under the data's notification id. Images are downloaded over HTTP on the
 * calling thread, so show blocks until they arrive or fail. A failed download falls back to a
 * bundled drawable, while a missing URL leaves the picture null or uses the large icon already
 * held in the data.
 */
package ir.vallaren.wow.Tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import ir.vallaren.wow.Activity.Main;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.notification.NotificationData;
import ir.vallaren.wow.Tools.oneSignal.OneSignalNotificationClickService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * help create notification from notification data
 */
public class NotificationHelper {

    /**
     * help create notification from notification data
     *
     * @param context : context
     * @param data    : data
     */
    public static void show(Context context, NotificationData data) {
        prepareBigPicture(context, data);
    }

    /**
     * prepare big picture
     *
     * @param context : context
     * @param data    : data
     */
    private static void prepareBigPicture(Context context, NotificationData data) {
        // A failed or undecodable download falls back to the background_shop drawable, so picture
        // is null only when no URL was given.
        if (data.getBackgroundUrl() != null && data.getBackgroundUrl().length() > 0) {
            Bitmap icon = downloadBitmap(data.getBackgroundUrl());
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_shop);
            }
            prepareLargeIcon(context, data, icon);
        } else {
            prepareLargeIcon(context, data, null);
        }
    }

    /**
     * prepare large icon
     *
     * @param context : context
     * @param data    : data
     * @param picture : big picture
     */
    private static void prepareLargeIcon(Context context, NotificationData data, Bitmap picture) {
        // With a non-empty URL the download or else the launcher icon is used; otherwise the
        // data's own bitmap is passed on and may be null.
        if (data.getLargeIconUrl() != null && data.getLargeIconUrl().length() > 0) {
            Bitmap icon = downloadBitmap(data.getLargeIconUrl());
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }
            buildAndNotify(context, data, picture, icon);
        } else {
            buildAndNotify(context, data, picture, data.getLargeIcon());
        }
    }

    private static void buildAndNotify(Context context, NotificationData data, Bitmap picture, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent;
        // Without a channel, a tap opens an activity stack built from an intent chosen by the
        // action. With a channel, a tap starts OneSignalNotificationClickService with the action
        // name, the URL, and the channel under the notification_id extra.
        if (data.getChannel() == null) {
            Intent intent = null;
            switch (data.getAction()) {
                case open:
                    intent = new Intent(context, Main.class);
                    break;
                case web:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getUrl()));
                    break;
                // For market, comment, telegram and instagram the intent is pinned to one app
                // package, and if that app is not installed the method returns before anything is
                // posted. Market and comment both put the url as the app id into a details link,
                // with VIEW and EDIT actions respectively.
                case market:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("bazaar://details?id=" + data.getUrl()));
                    intent.setPackage("com.farsitel.bazaar");
                    if (!UiUtils.isPackageInstalled(context, "com.farsitel.bazaar"))
                        return;
                    break;
                case comment:
                    intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + data.getUrl()));
                    intent.setPackage("com.farsitel.bazaar");
                    if (!UiUtils.isPackageInstalled(context, "com.farsitel.bazaar"))
                        return;
                    break;
                case telegram:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getUrl()));
                    intent.setPackage("org.telegram.messenger");
                    if (!UiUtils.isPackageInstalled(context, "org.telegram.messenger"))
                        return;
                    break;
                case instagram:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getUrl()));
                    intent.setPackage("com.instagram.android");
                    if (!UiUtils.isPackageInstalled(context, "com.instagram.android"))
                        return;
                    break;
                // none uses an empty intent with no component or data.
                case none:
                    intent = new Intent();
                    break;
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // The notification's id as request code keeps each notification's PendingIntent
            // apart; FLAG_ONE_SHOT means it can be sent only once.
            pendingIntent = stackBuilder.getPendingIntent(data.getNotificationId(), PendingIntent.FLAG_ONE_SHOT);
        } else {
            Intent callIntent = new Intent(context, OneSignalNotificationClickService.class);
            callIntent.putExtra("action", data.getAction().toString());
            callIntent.putExtra("uri", data.getUrl());
            callIntent.putExtra("notification_id", data.getChannel());
            // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under the
            // same id, so the latest action and URL are delivered.
            pendingIntent = PendingIntent.getService(context, data.getNotificationId(), callIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // The default sound set here is replaced below by the data's own sound URI when sound is
        // enabled.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setAutoCancel(true);

        if (largeIcon != null)
            builder.setLargeIcon(largeIcon);

        // From Lollipop on the dedicated small icon is used; older versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.drawable.ic_notification);
        else
            builder.setSmallIcon(R.mipmap.ic_launcher);

        // Buttons and options come before the style branches, which may build the notification.
        for (NotificationCompat.Action action : data.getButtons())
            builder.addAction(action);

        if (data.isSound())
            builder.setSound(data.getLink());

        if (data.isLedEnabled())
            builder.setLights(data.getPriority(), data.getAccentColor(), data.getVisibility());

        if (data.isVibrate())
            builder.setVibrate(data.getVibrationPattern());

        // Styles fall back in order: custom needs Jelly Bean, so older devices try bigimage, and
        // custom or bigimage without a picture become normal. Example: custom on an older device
        // with no picture becomes bigimage, then normal, and gets the plain build at the end.
        if (data.getStyle() == NotificationData.Style.custom && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            data.setStyle(NotificationData.Style.bigimage);

        if (data.getStyle() == NotificationData.Style.custom ||
                data.getStyle() == NotificationData.Style.bigimage)
            if (picture == null)
                data.setStyle(NotificationData.Style.normal);

        if (data.getStyle() == NotificationData.Style.bigtext) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(data.getTitle());
            bigTextStyle.bigText(data.getMessage());
            builder.setStyle(bigTextStyle);
            notification = builder.build();
        } else if (data.getStyle() == NotificationData.Style.bigimage && picture != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(data.getTitle());
            bigPictureStyle.bigPicture(picture);
            bigPictureStyle.setSummaryText(data.getMessage());
            builder.setStyle(bigPictureStyle);
            notification = builder.build();
        } else if (data.getStyle() == NotificationData.Style.custom &&
                picture != null && largeIcon != null) {
            // This branch also needs the large icon, so custom without one falls through to the
            // plain build. Both colours must be strings Color.parseColor accepts, such as #RRGGBB,
            // and the layout becomes the expanded view only from Jelly Bean on.
            RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
            customView.setTextViewText(R.id.tvTitle, data.getTitle());
            customView.setTextColor(R.id.tvTitle, Color.parseColor(data.getTitleColor()));
            customView.setTextViewText(R.id.tvContent, data.getMessage());
            customView.setTextColor(R.id.tvContent, Color.parseColor(data.getMessageColor()));
            customView.setImageViewBitmap(R.id.ivIcon, largeIcon);
            customView.setImageViewBitmap(R.id.ivBackground, picture);
            notification = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notification.bigContentView = customView;
        }

        // The notification is built here only when no style branch above built it.
        if (notification == null)
            notification = builder.build();

        // Auto-cancel is also set on the built notification's flags, so a tap removes it whichever
        // branch built it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting under an id that is already shown replaces that notification rather than adding
        // another.
        manager.notify(data.getNotificationId(), notification);
    }

    /**
     * download bitmap from link
     *
     * @param imageUrl : image link
     * @return bitmap
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        // Returns null on an IOException or when decodeStream cannot decode the bytes; callers
        // turn null into a fallback drawable.
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
