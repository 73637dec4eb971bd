/*
 * Reads up to four keys from the offer JSON, and any missing key keeps its default. getInstance
 * parses the stored copy once per process. fromJson with save set both stores the raw JSON and
 * replaces the cached instance, so later getInstance calls return the new offer without reading
 * preferences again.
 */
package ir.vallaren.wow.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

/**
 * The cast offer that Main's cup button shows: its price and messages, and whether the player can
 * take it. Kept like Player: one cached instance, stored as the server's JSON under OFFER_DETAIL.
 */
public class Offer {

    /**
     * Empty strings and false are what an offer keeps for each key its JSON lacks.
     */
    private String initPrice = "", initMessage = "", changeMessage = "";
    private boolean canReceive;

    private static Offer instance = null;

    /**
     * Never null: with nothing stored yet the offer is empty.
     */
    public static Offer getInstance(Context context) {
        if (instance == null) {
            String detail = PreferenceManager.getDefaultSharedPreferences(context).getString("OFFER_DETAIL", "{}");
            try {
                // Passing false leaves the stored text as it is, and the instance is set on the
                // line itself.
                instance = fromJson(context, new JSONObject(detail), false);
            } catch (Exception e) {
                e.printStackTrace();
                // Stored text that cannot be parsed gives an offer with every field at its
                // default.
                instance = new Offer();
            }
        }
        return instance;
    }

    public static Offer fromJson(Context context, JSONObject json, boolean save) {
        Offer offer = new Offer();
        try {
            // A value that cannot be read as the asked type throws here; fields read before it
            // keep their values, later ones stay at their defaults, and with save set nothing is
            // stored and the instance is not replaced.
            if (json.has("init_price"))
                offer.initPrice = json.getString("init_price");

            if (json.has("can_receive"))
                offer.canReceive = json.getBoolean("can_receive");

            if (json.has("init_message"))
                offer.initMessage = json.getString("init_message");

            if (json.has("change_message"))
                offer.changeMessage = json.getString("change_message");

            if (save) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The whole object is stored, including keys this class does not read, so the next
                // cold start rebuilds the same fields.
                editor.putString("OFFER_DETAIL", json.toString());
                editor.apply();
                // apply writes in the background, but because the instance is replaced here
                // getInstance returns this offer at once.
                instance = offer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offer;
    }

    public String getInitPrice() {
        return initPrice;
    }

    public boolean isCanReceive() {
        return canReceive;
    }

    public String getInitMessage() {
        return initMessage;
    }

    public String getChangeMessage() {
        return changeMessage;
    }
}
