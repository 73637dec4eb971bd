/*
 * Models one row of a leaderboard: separate position and rank numbers, plus a score, name, avatar,
 * two text fields, an image flag and a vip level. It is filled only from JSON. fromJsonArray maps
 * each array element through fromJson, and CupLeaderboard uses it for its board list.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the same fields as CupDetailUser plus id and position, without Parcelable support.
 */
public class LeaderboardEntry {
    private int id;
    private int position;
    private String name;
    private int score;
    private int rank;
    private String avatar;
    private String solve;
    private String design;
    /**
     * Read with getBoolean, which accepts a JSON boolean or the strings "true" and "false".
     */
    private boolean image;
    private int vip;


    /**
     * Returns null if any element is not a JSON object, which discards earlier rows. An element
     * that fails its own parse is kept as a null entry, so callers reading rows should expect
     * nulls.
     */
    public static List<LeaderboardEntry> fromJsonArray(JSONArray array) {
        List<LeaderboardEntry> list = new ArrayList<>();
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
     * Reads id, position, rank and score as ints before the strings. The first present key with
     * the wrong type, say a non-numeric rank, makes the whole entry null rather than partly
     * filled. Missing keys keep 0, false or null.
     */
    public static LeaderboardEntry fromJson(JSONObject object) {
        LeaderboardEntry entry = new LeaderboardEntry();
        try {
            if (object.has("id"))
                entry.setId(object.getInt("id"));

            if (object.has("position"))
                entry.setPosition(object.getInt("position"));

            if (object.has("rank"))
                entry.setRank(object.getInt("rank"));

            if (object.has("score"))
                entry.setScore(object.getInt("score"));

            if (object.has("name"))
                entry.setName(object.getString("name"));

            if (object.has("avatar"))
                entry.setAvatar(object.getString("avatar"));

            if (object.has("solve"))
                entry.setSolve(object.getString("solve"));

            if (object.has("design"))
                entry.setDesign(object.getString("design"));

            if (object.has("image"))
                entry.setImage(object.getBoolean("image"));

            if (object.has("vip"))
                entry.setVip(object.getInt("vip"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entry;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSolve() {
        return solve;
    }

    public void setSolve(String solve) {
        this.solve = solve;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
