/*
 * Holds a level's number, its solve and skip counts, and its title and model text, read from a
 * single JSON object by fromJson.
 */
package ir.vallaren.wow.Data;

import org.json.JSONObject;

public class LevelInfo {
    private int level;
    private int solve;
    private int skip;
    private String title;
    private String model;

    /**
     * Never returns null. If a present key has the wrong type, the fields read before it stay set
     * and the rest keep their defaults. Keys are read in the order title, model, level, solve,
     * skip. For example, a text level keeps title and model but leaves level, solve and skip at 0.
     */
    public static LevelInfo fromJson(JSONObject object) {
        LevelInfo levelInfo = new LevelInfo();
        try {
            if (object.has("title"))
                levelInfo.setTitle(object.getString("title"));

            if (object.has("model"))
                levelInfo.setModel(object.getString("model"));

            if (object.has("level"))
                levelInfo.setLevel(object.getInt("level"));

            if (object.has("solve"))
                levelInfo.setSolve(object.getInt("solve"));

            if (object.has("skip"))
                levelInfo.setSkip(object.getInt("skip"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return levelInfo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSolve() {
        return solve;
    }

    public void setSolve(int solve) {
        this.solve = solve;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
