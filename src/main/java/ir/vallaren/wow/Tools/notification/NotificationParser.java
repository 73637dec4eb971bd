/*
 * Turns a push's additional-data JSON into a NotificationData through NotificationBuilder,
 * returning null when any part of that fails.
 */
package ir.vallaren.wow.Tools.notification;

import org.json.JSONObject;

public class NotificationParser {
    /**
     * All eight keys are read with getString, which throws when a key is missing, and valueOf
     * throws for an unknown action or model; the catch turns any of these into a null result. Key
     * names differ from the fields: "comment" becomes the message, "uri" the url and "model" the
     * style.
     */
    public static NotificationData fromJson(JSONObject json) {
        NotificationData data = null;

        try {
            data = new NotificationBuilder(
                    json.getString("title"),
                    json.getString("comment")
            )
                    .withAction(
                            NotificationData.Action.valueOf(json.getString("action")),
                            json.getString("uri")
                    )
                    .withStyle(
                            NotificationData.Style.valueOf(json.getString("model"))
                    )
                    .withTextColors(
                            json.getString("title_text_color"),
                            json.getString("comment_text_color")
                    )
                    .withLargeIcon(
                            null,
                            json.getString("large_icon_url")
                    )
                    .withBackgroundUrl(
                            json.getString("background_url")
                    )
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }
}
