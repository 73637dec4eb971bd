// Stand-in for the game server: a player as the server keeps it (tests may change the fields).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerPlayer {
    public int id;
    public String uuid, name;
    public String email;
    public String password = "";
    public String gender = "male";
    public int avatarId = 1;
    public String photo;
    public int provinceId, footballId, day, month, year = -1;
    public String facebook = "", instagram = "", twitter = "", googlePlus = "";
    public int coin = 200;
    public int activeOfferCount, allOfferCount, acceptOfferCount, rejectOfferCount;
    public int solveCount, skipCount, rewardCoinCount, costCoinCount;
    public boolean social, canLoadImage, canQuestionDesign = true, canReportQuestion = true;
    public boolean showInBoard = true, showDetail = true, confirmEmail, block, mustChangePassword, canUseReward;
    public boolean canQuestionSolver, castQuestion = true, castPriceChange = true;
    public String bankCard = "";
    public List<JSONObject> medals = new ArrayList<>();
    public Riddle offered, question, last;
    public boolean helpUsed, freeSkipUsed;
    public int deletes;
    public Set<Integer> done = new HashSet<>();

    ServerPlayer(int id, String uuid, String name) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
    }

    public String avatarUrl() {
        return photo != null ? photo : GameServer.base() + "/img/avatar-" + avatarId + ".png";
    }

    public JSONObject addMedal(String title, int value) {
        JSONObject m = new JSONObject();
        try {
            m.put("link", GameServer.base() + "/img/medal-" + (medals.size() + 1) + "-" + id + ".png")
                    .put("title", title).put("detail", "مدال " + title).put("category_title", "مدال‌ها")
                    .put("medal_value", value).put("notifi", false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        medals.add(m);
        return m;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", id).put("name", name).put("email", email == null ? JSONObject.NULL : email)
                .put("avatar", avatarUrl()).put("province", GameServer.title(GameServer.PROVINCES, provinceId))
                .put("football", GameServer.title(GameServer.TEAMS, footballId)).put("social", social)
                .put("can_load_image", canLoadImage).put("google_plus", googlePlus).put("twitter", twitter)
                .put("instagram", instagram).put("facebook", facebook).put("day", day).put("month", month)
                .put("year", year).put("avatar_id", avatarId).put("province_id", provinceId)
                .put("football_id", footballId).put("gender", gender).put("coin", coin)
                .put("active_offer_count", activeOfferCount).put("all_offer_count", allOfferCount)
                .put("accept_offer_count", acceptOfferCount).put("reject_offer_count", rejectOfferCount)
                .put("question_solve_count", solveCount).put("question_skip_count", skipCount)
                .put("reward_coin_count", rewardCoinCount).put("cost_coin_count", costCoinCount)
                .put("can_question_design", canQuestionDesign).put("can_report_question", canReportQuestion)
                .put("show_in_board", showInBoard).put("show_detail", showDetail)
                .put("confirm_email", confirmEmail).put("block", block)
                .put("must_change_password", mustChangePassword).put("player_can_use_reward", canUseReward)
                .put("can_question_solver", canQuestionSolver).put("cast_question", castQuestion)
                .put("cast_price_change", castPriceChange).put("bank_card", bankCard);
        JSONArray m = new JSONArray();
        for (JSONObject medal : medals)
            m.put(medal);
        return j.put("medal", m);
    }
}
