// Stand-in for the game server: a riddle, built in or designed by a player.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class Riddle {
    public int id, designerId, categoryId, level;
    public String model, question, answer, help;
    public String status = "accept", comment = "";
    public long date;
    public int offer, solve, skip, income;
    public String file;

    Riddle(int id, int designerId, int categoryId, int level, String model, String question, String answer, String help) {
        this.id = id;
        this.designerId = designerId;
        this.categoryId = categoryId;
        this.level = level;
        this.model = model;
        this.question = question;
        this.answer = answer;
        this.help = help;
        date = System.currentTimeMillis() / 1000;
    }

    boolean hasMedia() {
        return model.equals("picture") || model.equals("sound");
    }

    String detailUrl() {
        if (!hasMedia())
            return "";
        if (file != null)
            return GameServer.base() + file;
        return GameServer.base() + (model.equals("picture") ? "/img/riddle-" + id + ".png" : "/sound/riddle-" + id + ".mp3");
    }

    JSONObject base() throws JSONException {
        return new JSONObject().put("model", model).put("questionDesignerID", designerId).put("deff", level)
                .put("questionCategoryTitle", GameServer.title(GameServer.CATEGORIES, categoryId))
                .put("questionCategoryID", categoryId).put("detail", detailUrl()).put("question", question);
    }

    JSONObject designed() throws JSONException {
        return new JSONObject().put("model", model).put("questionID", id).put("question", question)
                .put("questionCategoryTitle", GameServer.title(GameServer.CATEGORIES, categoryId))
                .put("status", status).put("comment", comment).put("date", date).put("offer", offer)
                .put("solve", solve).put("skip", skip).put("income", income);
    }
}
