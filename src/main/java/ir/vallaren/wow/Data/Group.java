/*
 * Parses groups, each an id and a title, from a single JSON object or from every element of a
 * JSONArray.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {
    private int id;
    private String title;

    /**
     * A non-object element makes the whole result null. An element whose fields fail to parse is
     * kept as a null entry.
     */
    public static List<Group> fromJsonArray(JSONArray array) {
        List<Group> list = new ArrayList<>();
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
     * Absent keys leave id at 0 and title null. A present key of the wrong type, such as a text
     * id, makes this return null.
     */
    public static Group fromJson(JSONObject object) {
        Group group = new Group();
        try {
            if (object.has("id"))
                group.setId(object.getInt("id"));

            if (object.has("title"))
                group.setTitle(object.getString("title"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return group;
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
