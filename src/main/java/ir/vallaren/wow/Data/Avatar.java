/*
 * Turns org.json data into Avatar records that hold an integer id and a link string. listFromJson
 * walks an array and passes each element to fromJson, which copies only the keys that are present
 * and returns null if a read fails.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Avatar {

    private int id;
    private String link;

    /**
     * An element that fromJson cannot read is added as a null entry. The whole result is null only
     * when the array is null or an element is not a JSON object.
     */
    public static List<Avatar> listFromJson(JSONArray array) {
        List<Avatar> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++)
                list.add(Avatar.fromJson(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static Avatar fromJson(JSONObject json) {
        Avatar item = new Avatar();
        try {

            if (json.has("id"))
                item.setId(json.getInt("id"));

            if (json.has("link"))
                item.setLink(json.getString("link"));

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
