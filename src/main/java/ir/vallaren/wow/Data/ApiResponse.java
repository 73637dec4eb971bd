/*
 * Holds a server reply's code, message and title, read from a JSONObject by fromJson. Fields
 * absent from the JSON keep their defaults of 0 and null.
 */
package ir.vallaren.wow.Data;

import org.json.JSONObject;

public class ApiResponse {
    private int code;
    private String message;
    private String title;

    public ApiResponse() {
    }

    /**
     * Builds and returns a fresh ApiResponse and leaves the receiver untouched. If a read fails,
     * the object filled so far is returned rather than null.
     */
    public ApiResponse fromJson(JSONObject object) {
        ApiResponse response = new ApiResponse();
        try {
            if (object.has("code"))
                response.setCode(object.getInt("code"));

            if (object.has("message"))
                response.setMessage(object.getString("message"));

            if (object.has("title"))
                response.title = object.getString("title");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }
}
