/*
 * Parses heroes from JSON, each with an id, name, tag, avatar and a showPlayerDetail flag.
 * CupLeaderboard feeds its heroes array through fromJsonArray, which hands each element to
 * fromJson.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hero {
    private int id;
    private String name;
    private String tag;
    private String avatar;
    private boolean showPlayerDetail;

    /**
     * Returns null when any element is not a JSON object, which drops entries already parsed. An
     * element whose fields fail yields a null entry, and the loop continues.
     */
    public static List<Hero> fromJsonArray(JSONArray array) {
        List<Hero> list = new ArrayList<>();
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
     * A wrong-typed value, for example showPlayerDetail sent as a number, makes the method return
     * null. Missing keys keep 0, false or null.
     */
    public static Hero fromJson(JSONObject object) {
        Hero hero = new Hero();
        try {
            if (object.has("id"))
                hero.setId(object.getInt("id"));

            if (object.has("name"))
                hero.setName(object.getString("name"));

            if (object.has("tag"))
                hero.setTag(object.getString("tag"));

            if (object.has("avatar"))
                hero.setAvatar(object.getString("avatar"));

            if (object.has("showPlayerDetail"))
                hero.setShowPlayerDetail(object.getBoolean("showPlayerDetail"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return hero;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isShowPlayerDetail() {
        return showPlayerDetail;
    }

    public void setShowPlayerDetail(boolean showPlayerDetail) {
        this.showPlayerDetail = showPlayerDetail;
    }
}
