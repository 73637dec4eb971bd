/*
 * Turns a question JSON object into a Question2. It holds the model, the designer and category
 * ids, the category title, the deff value, text fields such as question, answer and help, a detail
 * size, a free-skip flag and a list of cost strings. fromJson reads each key only when it is
 * present, all inside one try, and returns null for the whole question if any read fails. The
 * source object is also kept whole, so keys that have no field stay reachable through getJson.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question2 {

    private int designerId, categoryId, deff;
    private QuestionModel model;
    private String categoryTitle;
    private String question;
    private String detail;
    private String answer;
    private String answerPattern;
    private String answerIs;
    private String help;
    private String characters;

    /**
     * Read as a long, so values beyond the int range are kept.
     */
    private long detailSize;
    private boolean canFreeSkipQuestion;

    /**
     * Null when the JSON has no "cost" key. Otherwise it is a new list in array order, and it is
     * empty for an empty array.
     */
    private List<String> cost;
    private JSONObject json;

    public static Question2 fromJson(JSONObject json) {

        Question2 question = new Question2();

        try {

            // Must name a constant exactly: question, blank, picture or sound. Any other text
            // throws, and the whole question becomes null.
            if (json.has("model"))
                question.setModel(QuestionModel.valueOf(json.getString("model")));

            // Keys here are camelCase, unlike the snake_case keys that Player reads.
            if (json.has("questionDesignerID"))
                question.setDesignerId(json.getInt("questionDesignerID"));

            if (json.has("deff"))
                question.setDeff(json.getInt("deff"));

            if (json.has("questionCategoryTitle"))
                question.setCategoryTitle(json.getString("questionCategoryTitle"));

            if (json.has("questionCategoryID"))
                question.setCategoryId(json.getInt("questionCategoryID"));

            if (json.has("detail"))
                question.setDetail(json.getString("detail"));

            if (json.has("question"))
                question.setQuestion(json.getString("question"));

            if (json.has("answer"))
                question.setAnswer(json.getString("answer"));

            if (json.has("answerPattern"))
                question.setAnswerPattern(json.getString("answerPattern"));

            if (json.has("answerIs"))
                question.setAnswerIs(json.getString("answerIs"));

            if (json.has("help"))
                question.setHelp(json.getString("help"));

            if (json.has("characters"))
                question.setCharacters(json.getString("characters"));

            if (json.has("detailSize"))
                question.setDetailSize(json.getLong("detailSize"));

            if (json.has("canFreeSkipQuestion"))
                question.setCanFreeSkipQuestion(json.getBoolean("canFreeSkipQuestion"));

            // The list is attached only after every element has been read. A failing element
            // therefore leaves no half-built list, and the question is null in that case anyway.
            if (json.has("cost")) {
                JSONArray costs = json.getJSONArray("cost");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < costs.length(); i++)
                    list.add(costs.getString(i));
                question.setCost(list);
            }

            // Reached only when every read above succeeded. The reference is stored as it is, not
            // copied.
            question.setJson(json);

        } catch (Exception e) {
            e.printStackTrace();
            question = null;
        }
        return question;
    }

    public long getDetailSize() {
        return detailSize;
    }

    public void setDetailSize(long detailSize) {
        this.detailSize = detailSize;
    }

    public boolean isCanFreeSkipQuestion() {
        return canFreeSkipQuestion;
    }

    public void setCanFreeSkipQuestion(boolean canFreeSkipQuestion) {
        this.canFreeSkipQuestion = canFreeSkipQuestion;
    }

    public int getDesignerId() {
        return designerId;
    }

    public void setDesignerId(int designerId) {
        this.designerId = designerId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public QuestionModel getModel() {
        return model;
    }

    public void setModel(QuestionModel model) {
        this.model = model;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerPattern() {
        return answerPattern;
    }

    public void setAnswerPattern(String answerPattern) {
        this.answerPattern = answerPattern;
    }

    public String getAnswerIs() {
        return answerIs;
    }

    public void setAnswerIs(String answerIs) {
        this.answerIs = answerIs;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getCharacters() {
        return characters;
    }

    public void setCharacters(String characters) {
        this.characters = characters;
    }

    public List<String> getCost() {
        return cost;
    }

    public void setCost(List<String> cost) {
        this.cost = cost;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public int getDeff() {
        return deff;
    }

    public void setDeff(int deff) {
        this.deff = deff;
    }

    public enum QuestionModel {question, blank, picture, sound}

}
