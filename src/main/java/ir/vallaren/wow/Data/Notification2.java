/*
 * Parses notifications from JSON, each with a link, title, detail, category title, medal value and
 * a notifi flag. Unlike the Hero or Question parsers, neither method here returns null on failure,
 * so callers always get an object or a list back.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification2 {
    private String link;
    private String title;
    private String detail;
    private boolean notifi;
    private String categoryTitle;
    private int medalValue;

    /**
     * If an element is not a JSON object, the loop stops and the entries parsed so far are
     * returned. For an array of 5 whose third item is a string, the result has 2 entries.
     */
    public static List<Notification2> fromJsonArray(JSONArray array) {
        List<Notification2> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * On a wrong-typed key, the object is returned with its earlier fields set. Keys are read in
     * the order link, title, detail, category_title, medal_value, notifi, so a text medal_value
     * leaves notifi false.
     */
    public static Notification2 fromJson(JSONObject object) {
        Notification2 notification = new Notification2();
        try {
            if (object.has("link"))
                notification.setLink(object.getString("link"));

            if (object.has("title"))
                notification.setTitle(object.getString("title"));

            if (object.has("detail"))
                notification.setDetail(object.getString("detail"));

            if (object.has("category_title"))
                notification.setCategoryTitle(object.getString("category_title"));

            if (object.has("medal_value"))
                notification.setMedalValue(object.getInt("medal_value"));

            if (object.has("notifi"))
                notification.setNotifi(object.getBoolean("notifi"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isNotifi() {
        return notifi;
    }

    public void setNotifi(boolean notifi) {
        this.notifi = notifi;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getMedalValue() {
        return medalValue;
    }

    public void setMedalValue(int medalValue) {
        this.medalValue = medalValue;
    }
}
