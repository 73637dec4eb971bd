/*
 * Reads transactions from JSON, each an amount, a type string and a date. The class exposes
 * setters only.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Transaction {
    private int amount;
    private String type;
    private long date;

    /**
     * Returns null when any element is not a JSON object. A transaction that fails its own parse
     * becomes a null entry.
     */
    public static List<Transaction> fromJsonArray(JSONArray array) {
        List<Transaction> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * A non-numeric amount or date makes this return null instead of a partial transaction.
     */
    public static Transaction fromJson(JSONObject object) {
        Transaction transaction = new Transaction();
        try {
            if (object.has("amount"))
                transaction.setAmount(object.getInt("amount"));

            if (object.has("type"))
                transaction.setType(object.getString("type"));

            // The date long is stored exactly as sent, without the seconds-to-milliseconds scaling
            // that Question applies.
            if (object.has("date"))
                transaction.setDate(object.getLong("date"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return transaction;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
