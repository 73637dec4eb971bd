/*
 * Maps the success part of an API reply to typed values. These are messages and links, rank and
 * score numbers, a question, a level offer, a player, and lists of categories, cups, groups,
 * avatars, provinces, products, transactions and questions. parse returns a new SuccessData and
 * leaves the instance it is called on unchanged. Keys are read in a fixed order inside one try.
 * The first read that throws leaves all later keys unset, but the partly filled object is still
 * returned. A nested "player" object is also written to preferences through Player.fromJson.
 */
package ir.vallaren.wow.Data;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuccessData {

    private String message;
    private String avatarLink, badgeLink, leagueLink, imageLink;
    private int userRank, userScore;
    private String userName, userAvatar;
    private List<Category> categories;
    private List<Cup> cups;
    private List<Group> footballs;
    private List<Avatar> playerAvatars;
    private List<Province> provinces;
    private List<Product> products;
    private List<Transaction> banks;
    private List<Question> designed;
    private int reward, gift;
    private boolean score;
    private Player player;
    private ItemType type;
    private Question2 question;
    private LevelInfo offer;

    /**
     * The result is a fresh object. The fields of the instance that parse is called on are never
     * set.
     */
    public SuccessData parse(Context context, JSONObject json) {
        SuccessData success = new SuccessData();
        try {

            if (json.has("message"))
                success.setMessage(json.getString("message"));

            if (json.has("avatarLink"))
                success.setAvatarLink(json.getString("avatarLink"));

            if (json.has("badgeLink"))
                success.setBadgeLink(json.getString("badgeLink"));

            if (json.has("leagueLink"))
                success.setLeagueLink(json.getString("leagueLink"));

            if (json.has("imageLink"))
                success.setImageLink(json.getString("imageLink"));

            // These four fields have no setters and are assigned directly; getters for them appear
            // below.
            if (json.has("userRank"))
                success.userRank = json.getInt("userRank");

            if (json.has("userScore"))
                success.userScore = json.getInt("userScore");

            if (json.has("userName"))
                success.userName = json.getString("userName");

            if (json.has("userAvatar"))
                success.userAvatar = json.getString("userAvatar");

            if (json.has("reward"))
                success.setReward(json.getInt("reward"));

            if (json.has("score"))
                success.setScore(json.getBoolean("score"));

            if (json.has("gift"))
                success.setGift(json.getInt("gift"));

            // valueOf throws unless the text is exactly "offer" or "question". That stops parsing
            // here and leaves question, offer, player and every list unset.
            if (json.has("type"))
                success.setType(ItemType.valueOf(json.getString("type")));

            // Question2.fromJson returns null instead of throwing on bad data, so the question can
            // be null while parsing continues.
            if (json.has("question"))
                success.setQuestion(Question2.fromJson(json.getJSONObject("question")));

            if (json.has("offer"))
                success.setOffer(LevelInfo.fromJson(json.getJSONObject("offer")));

            // The player is saved to preferences and made the shared Player instance, but it is
            // not stored in this object. getPlayer instead returns the "userDetail" player.
            if (json.has("player")) {
                JSONObject playerData = json.getJSONObject("player");
                Player.fromJson(context, playerData, true);
            }

            if (json.has("category")) {
                JSONArray array = json.getJSONArray("category");
                success.setCategories(Category.fromJsonArray(array));
            }

            // Province.listFromJson returns null on failure instead of throwing, so provinces can
            // be null even when the key is present. The same holds for playerAvatars and products
            // below.
            if (json.has("province")) {
                JSONArray array = json.getJSONArray("province");
                success.setProvinces(Province.listFromJson(array));
            }

            if (json.has("football")) {
                JSONArray array = json.getJSONArray("football");
                success.setFootballs(Group.fromJsonArray(array));
            }

            if (json.has("cup")) {
                JSONArray array = json.getJSONArray("cup");
                success.setCups(Cup.fromJsonArray(array));
            }

            // Parsed with saving off, so this player is kept only here and does not replace the
            // shared instance.
            if (json.has("userDetail")) {
                JSONObject userDetail = json.getJSONObject("userDetail");
                success.setPlayer(Player.fromJson(context, userDetail, false));
            }

            if (json.has("playerAvatar")) {
                JSONArray array = json.getJSONArray("playerAvatar");
                success.setPlayerAvatars(Avatar.listFromJson(array));
            }

            if (json.has("product"))
                success.setProducts(Product.listFromJson(json.getJSONArray("product")));

            if (json.has("bank"))
                success.setBanks(Transaction.fromJsonArray(json.getJSONArray("bank")));

            if (json.has("designed"))
                success.setDesigned(Question.fromJsonArray(json.getJSONArray("designed")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null. Even when json is null, the first has call throws, the catch runs, and an
        // empty object is returned.
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public boolean isScore() {
        return score;
    }

    public void setScore(boolean score) {
        this.score = score;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Question2 getQuestion() {
        return question;
    }

    public void setQuestion(Question2 question) {
        this.question = question;
    }

    public LevelInfo getOffer() {
        return offer;
    }

    public void setOffer(LevelInfo offer) {
        this.offer = offer;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Cup> getCups() {
        return cups;
    }

    public void setCups(List<Cup> cups) {
        this.cups = cups;
    }

    public List<Avatar> getPlayerAvatars() {
        return playerAvatars;
    }

    public void setPlayerAvatars(List<Avatar> playerAvatars) {
        this.playerAvatars = playerAvatars;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setBanks(List<Transaction> banks) {
        this.banks = banks;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Question> getDesigned() {
        return designed;
    }

    public void setDesigned(List<Question> designed) {
        this.designed = designed;
    }

    public List<Group> getFootballs() {
        return footballs;
    }

    public void setFootballs(List<Group> footballs) {
        this.footballs = footballs;
    }

    public int getUserRank() {
        return userRank;
    }

    public int getUserScore() {
        return userScore;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getAvatarLink() {
        return avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }

    public String getBadgeLink() {
        return badgeLink;
    }

    public void setBadgeLink(String badgeLink) {
        this.badgeLink = badgeLink;
    }

    public String getLeagueLink() {
        return leagueLink;
    }

    public void setLeagueLink(String leagueLink) {
        this.leagueLink = leagueLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * The constant names are also the only "type" strings that parse accepts.
     */
    public enum ItemType {offer, question}

}
