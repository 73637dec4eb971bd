/*
 * Parses categories, each an id and a title, from JSON, either one object at a time or a whole
 * JSONArray into a list.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
    private int id;
    private String title;

    /**
     * Returns null when any element is not a JSON object. An element whose own parse fails is
     * added as a null entry instead.
     */
    public static List<Category> fromJsonArray(JSONArray array) {
        List<Category> list = new ArrayList<>();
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
     * Returns null if a present key has the wrong type, such as a non-numeric id. Absent keys
     * leave id at 0 and title null.
     */
    public static Category fromJson(JSONObject object) {
        Category category = new Category();
        try {
            if (object.has("id"))
                category.setId(object.getInt("id"));

            if (object.has("title"))
                category.setTitle(object.getString("title"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
