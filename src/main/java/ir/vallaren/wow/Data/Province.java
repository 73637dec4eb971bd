/*
 * Turns JSON into Province records that hold an id and a title. listFromJson calls fromJson for
 * each array element, and fromJson returns null if any read fails.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Province {

    private int id;
    private String title;

    public Province() {

    }

    /**
     * A failing element becomes a null entry. The whole result is null when the array is null or
     * holds a non-object.
     */
    public static List<Province> listFromJson(JSONArray array) {
        List<Province> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++)
                list.add(Province.fromJson(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static Province fromJson(JSONObject json) {
        Province item = new Province();
        try {

            if (json.has("id"))
                item.setId(json.getInt("id"));

            if (json.has("title"))
                item.setTitle(json.getString("title"));

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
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
