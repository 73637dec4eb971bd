/*
 * Holds a player profile that is parsed from JSON and kept in one shared static instance. fromJson
 * copies fields from a JSON object and, when asked, passes the player to saveToPreferences.
 * saveToPreferences writes the raw JSON and the password to the default SharedPreferences and
 * installs the player as the shared instance. When no instance is held, getInstance rebuilds it
 * from the stored JSON through loadFromPreferences, which parses again with saving off and then
 * restores the stored password. The password is never read from JSON; it comes only from
 * preferences or setPassword.
 */
package ir.vallaren.wow.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Player {

    private int id;
    private String name, email, password, avatar;
    private int coin, activeOfferCount, allOfferCount, acceptOfferCount, rejectOfferCount;
    private int questionSolveCount, questionSkipCount;
    private int rewardCoinCount, costCoinCount;
    private boolean canQuestionDesign, canReportQuestion, showInBoard, showDetail;
    private boolean confirmEmail, block;
    /**
     * Null unless the parsed JSON had a "medal" array.
     */
    private List<Notification2> medals;
    /**
     * The JSON object the player was parsed from, kept by reference. saveToPreferences writes it
     * as the PLAYER_DETAIL string, so a reload runs fromJson again over the same keys.
     */
    private JSONObject detail;
    private String province, football;
    private int avatarId, provinceId, footballId, day, month, year;
    /**
     * Null when the "gender" key is absent or its value matches no constant.
     */
    private Gender gender;
    private boolean mustChangePassword, playerCanUseReward, social;
    private String twitter, googlePlus, instagram, facebook;
    private boolean canLoadImage;
    private boolean canQuestionSolver, castQuestion, castPriceChange;
    /**
     * Set only by fromJson, because it has no setter.
     */
    private String bankCard;

    // SINGLETON CLASS - START
    private static Player instance = null;

    /**
     * Loads the player on the first call. When nothing is stored, or the stored text is not a
     * valid JSON object, it returns null and leaves instance null. Every later call then reads
     * preferences again until some player is saved.
     */
    public static Player getInstance(Context context) {
        if (instance == null)
            instance = loadFromPreferences(context);
        return instance;
    }
    // SINGLETON CLASS - END


    public static Player fromJson(Context context, JSONObject json, boolean save) {
        // Copies only the keys that are present, so missing ones keep the field defaults (0,
        // false, null). All reads share one try. A wrongly typed value stops parsing at that key
        // and skips the remaining keys, the detail assignment and the save. The partly filled
        // player is still returned rather than null.
        Player player = new Player();
        try {
            if (json.has("id"))
                player.setId(json.getInt("id"));

            if (json.has("name"))
                player.setName(json.getString("name"));

            // The literal text "null" in any casing, such as "NULL", counts as no email and leaves
            // the field null.
            if (json.has("email") && !json.getString("email").equalsIgnoreCase("null"))
                player.setEmail(json.getString("email"));

            if (json.has("avatar"))
                player.setAvatar(json.getString("avatar"));

            if (json.has("province"))
                player.setProvince(json.getString("province"));

            if (json.has("football"))
                player.setFootball(json.getString("football"));

            if (json.has("social"))
                player.setSocial(json.getBoolean("social"));

            if (json.has("can_load_image"))
                player.setCanLoadImage(json.getBoolean("can_load_image"));

            if (json.has("google_plus"))
                player.setGooglePlus(json.getString("google_plus"));

            if (json.has("twitter"))
                player.setTwitter(json.getString("twitter"));

            if (json.has("instagram"))
                player.setInstagram(json.getString("instagram"));

            if (json.has("facebook"))
                player.setFacebook(json.getString("facebook"));

            if (json.has("day"))
                player.setDay(json.getInt("day"));

            if (json.has("month"))
                player.setMonth(json.getInt("month"));

            if (json.has("year"))
                player.setYear(json.getInt("year"));

            if (json.has("avatar_id"))
                player.setAvatarId(json.getInt("avatar_id"));

            if (json.has("province_id"))
                player.setProvinceId(json.getInt("province_id"));

            if (json.has("football_id"))
                player.setFootballId(json.getInt("football_id"));

            // The value must match an enum constant name exactly, for example "male". Anything
            // else, such as a null gender, leaves the gender unset.
            if (json.has("gender"))
                for (Gender gender : Gender.values())
                    if (gender.name().equals(json.getString("gender")))
                        player.setGender(gender);

            if (json.has("coin"))
                player.setCoin(json.getInt("coin"));

            if (json.has("active_offer_count"))
                player.setActiveOfferCount(json.getInt("active_offer_count"));

            if (json.has("all_offer_count"))
                player.setAllOfferCount(json.getInt("all_offer_count"));

            if (json.has("accept_offer_count"))
                player.setAcceptOfferCount(json.getInt("accept_offer_count"));

            if (json.has("reject_offer_count"))
                player.setRejectOfferCount(json.getInt("reject_offer_count"));

            if (json.has("question_solve_count"))
                player.setQuestionSolveCount(json.getInt("question_solve_count"));

            if (json.has("question_skip_count"))
                player.setQuestionSkipCount(json.getInt("question_skip_count"));

            if (json.has("reward_coin_count"))
                player.setRewardCoinCount(json.getInt("reward_coin_count"));

            if (json.has("cost_coin_count"))
                player.setCostCoinCount(json.getInt("cost_coin_count"));

            if (json.has("can_question_design"))
                player.setCanQuestionDesign(json.getBoolean("can_question_design"));

            if (json.has("can_report_question"))
                player.setCanReportQuestion(json.getBoolean("can_report_question"));

            if (json.has("show_in_board"))
                player.setShowInBoard(json.getBoolean("show_in_board"));

            if (json.has("show_detail"))
                player.setShowDetail(json.getBoolean("show_detail"));

            if (json.has("confirm_email"))
                player.setConfirmEmail(json.getBoolean("confirm_email"));

            if (json.has("block"))
                player.setBlock(json.getBoolean("block"));

            if (json.has("must_change_password"))
                player.setMustChangePassword(json.getBoolean("must_change_password"));

            if (json.has("player_can_use_reward"))
                player.setPlayerCanUseReward(json.getBoolean("player_can_use_reward"));

            // These four fields have no setters, so they are assigned directly.
            if (json.has("can_question_solver"))
                player.canQuestionSolver = json.getBoolean("can_question_solver");

            if (json.has("cast_question"))
                player.castQuestion = json.getBoolean("cast_question");

            if (json.has("cast_price_change"))
                player.castPriceChange = json.getBoolean("cast_price_change");

            if (json.has("bank_card"))
                player.bankCard = json.getString("bank_card");

            if (json.has("medal"))
                player.setMedals(Notification2.fromJsonArray(json.getJSONArray("medal")));

            // The whole source object is kept, including keys that map to no field. This line is
            // reached only if every read above succeeded. The save that follows also replaces the
            // shared instance. loadFromPreferences passes false here so that reloading does not
            // write the data back.
            player.setDetail(json);

            // SAVE DATA - START
            if (save)
                saveToPreferences(context, player);
            // SAVE DATA - END

        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * Writes the player's detail JSON, and writes its password only if the password is non-empty.
     * A player built by fromJson has no password, so the stored password is kept and copied back
     * into the object after apply. A new non-empty password replaces the stored one.
     */
    public static void saveToPreferences(Context context, Player player) {
        try {
            // Uses the app-wide default preferences file, which is the same one
            // loadFromPreferences reads.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the raw detail JSON, not the separate fields. Values changed through setters
            // after parsing are therefore lost on reload unless detail changes too. If detail is
            // null this line throws before apply, so nothing is written and the shared instance
            // stays as it was.
            editor.putString("PLAYER_DETAIL", player.getDetail().toString());
            if (player.getPassword() != null && player.getPassword().length() > 0)
                editor.putString("PLAYER_PASSWORD", player.getPassword());
            editor.apply();
            // Reads the value that was stored before this call. With no stored password the field
            // becomes an empty string, not null.
            if (player.getPassword() == null || player.getPassword().length() == 0)
                player.setPassword(preferences.getString("PLAYER_PASSWORD", ""));
            // Reached only when every write above succeeded.
            instance = player;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no detail string is stored. fromJson never returns null, so setPassword
     * runs whenever the stored text parses as a JSON object. A missing stored password becomes an
     * empty string.
     */
    private static Player loadFromPreferences(Context context) {
        Player player = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String detail = preferences.getString("PLAYER_DETAIL", "");
        if (detail != null && detail.length() > 0) {
            try {
                player = Player.fromJson(context, new JSONObject(detail), false);
                player.setPassword(preferences.getString("PLAYER_PASSWORD", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    /**
     * Although this is an instance method, it resets the shared static instance for every caller.
     * Preferences are not touched, so the next getInstance reloads the same saved player.
     */
    public void clear() {
        instance = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Null on a freshly parsed player until saveToPreferences or loadFromPreferences fills it from
     * preferences.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getActiveOfferCount() {
        return activeOfferCount;
    }

    public void setActiveOfferCount(int activeOfferCount) {
        this.activeOfferCount = activeOfferCount;
    }

    public void setAllOfferCount(int allOfferCount) {
        this.allOfferCount = allOfferCount;
    }

    public void setAcceptOfferCount(int acceptOfferCount) {
        this.acceptOfferCount = acceptOfferCount;
    }

    public void setRejectOfferCount(int rejectOfferCount) {
        this.rejectOfferCount = rejectOfferCount;
    }

    public int getQuestionSolveCount() {
        return questionSolveCount;
    }

    public void setQuestionSolveCount(int questionSolveCount) {
        this.questionSolveCount = questionSolveCount;
    }

    public void setQuestionSkipCount(int questionSkipCount) {
        this.questionSkipCount = questionSkipCount;
    }

    public void setRewardCoinCount(int rewardCoinCount) {
        this.rewardCoinCount = rewardCoinCount;
    }

    public void setCostCoinCount(int costCoinCount) {
        this.costCoinCount = costCoinCount;
    }

    public boolean isCanQuestionDesign() {
        return canQuestionDesign;
    }

    public void setCanQuestionDesign(boolean canQuestionDesign) {
        this.canQuestionDesign = canQuestionDesign;
    }

    public boolean isCanReportQuestion() {
        return canReportQuestion;
    }

    public void setCanReportQuestion(boolean canReportQuestion) {
        this.canReportQuestion = canReportQuestion;
    }

    public void setShowInBoard(boolean showInBoard) {
        this.showInBoard = showInBoard;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public boolean isConfirmEmail() {
        return confirmEmail;
    }

    public void setConfirmEmail(boolean confirmEmail) {
        this.confirmEmail = confirmEmail;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<Notification2> getMedals() {
        return medals;
    }

    public void setMedals(List<Notification2> medals) {
        this.medals = medals;
    }

    /**
     * Returns the stored reference itself, so changing that object changes what a later save
     * writes.
     */
    public JSONObject getDetail() {
        return detail;
    }

    public void setDetail(JSONObject detail) {
        this.detail = detail;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getFootball() {
        return football;
    }

    public void setFootball(String football) {
        this.football = football;
    }

    public int getFootballId() {
        return footballId;
    }

    public void setFootballId(int footballId) {
        this.footballId = footballId;
    }

    public boolean isMustChangePassword() {
        return mustChangePassword;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public boolean isCanQuestionSolver() {
        return canQuestionSolver;
    }

    public boolean isCastQuestion() {
        return castQuestion;
    }

    public boolean isCastPriceChange() {
        return castPriceChange;
    }

    public String getBankCard() {
        return bankCard;
    }

    public boolean isPlayerCanUseReward() {
        return playerCanUseReward;
    }

    public void setPlayerCanUseReward(boolean playerCanUseReward) {
        this.playerCanUseReward = playerCanUseReward;
    }

    public boolean isSocial() {
        return social;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getGooglePlus() {
        return googlePlus;
    }

    public void setGooglePlus(String googlePlus) {
        this.googlePlus = googlePlus;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public boolean isCanLoadImage() {
        return canLoadImage;
    }

    public void setCanLoadImage(boolean canLoadImage) {
        this.canLoadImage = canLoadImage;
    }

    /**
     * fromJson matches these constant names exactly against the "gender" string, so their
     * lowercase spelling is part of the JSON format.
     */
    public enum Gender {none, male, female}
}
