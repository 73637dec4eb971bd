/*
 * Holds a parsed API reply: its type, an error part, a success part, and an updatePlayer flag. The
 * flag decides whether player and offer data at the top level of the reply are applied. Callers
 * must set updatePlayer before calling parse, because parse reads the flag as it goes.
 */
package ir.vallaren.wow.Data;

import android.content.Context;

import org.json.JSONObject;

public class Response {

    private ResponseType type;
    private int code;
    private boolean updatePlayer;
    private ApiResponse error = null;
    private SuccessData success = null;

    public void parse(Context context, JSONObject json) {
        try {

            // Read first and required. A missing key, or a value other than "error" or "success",
            // throws, and the catch then skips every key below.
            setType(ResponseType.valueOf(json.getString("type")));

            if (json.has("error"))
                setError(new ApiResponse().fromJson(json.getJSONObject("error")));

            if (json.has("success"))
                setSuccess(new SuccessData().parse(context, json.getJSONObject("success")));

            // Even when updatePlayer is false, a "player" key inside the success object is still
            // saved, because SuccessData.parse saves it unconditionally.
            if (json.has("player"))
                if (updatePlayer)
                    Player.fromJson(context, json.getJSONObject("player"), true);

            if (json.has("offer"))
                if (updatePlayer)
                    Offer.fromJson(context, json.getJSONObject("offer"), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ResponseType getType() {
        return type;
    }

    public void setType(ResponseType type) {
        this.type = type;
    }

    public ApiResponse getError() {
        return error;
    }

    public void setError(ApiResponse error) {
        this.error = error;
    }

    public SuccessData getSuccess() {
        return success;
    }

    public void setSuccess(SuccessData success) {
        this.success = success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUpdatePlayer(boolean updatePlayer) {
        this.updatePlayer = updatePlayer;
    }

    public enum ResponseType {error, success}
}
