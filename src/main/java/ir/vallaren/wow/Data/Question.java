/*
 * Describes a submitted question with its model, text, category, review status, reviewer comment,
 * date, and counters for offer, solve, skip and income. fromJson maps the model and status strings
 * onto the two enums and turns the date into a display string through PersianDate. fromJsonArray
 * applies fromJson to every array element.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;

public class Question {
    private int id;
    private QuestionModel model;
    private String question;
    private String questionCategoryTitle;
    private ReviewStatus status;
    private String comment;
    private String date;
    /**
     * offer, solve, skip and income stay 0 when their keys are absent from the JSON.
     */
    private int offer;
    private int solve;
    private int skip;
    private int income;
    /**
     * fromJson never sets this, so parsed questions start unflagged and only setFlagged changes
     * it.
     */
    private boolean flagged;

    /**
     * The constant names double as the JSON status values and are matched case-sensitively by
     * valueOf, so renaming one breaks parsing of that status.
     */
    public enum ReviewStatus {
        wait,
        accept,
        reject,
        need_edit
    }

    /**
     * The names are matched against the JSON model string by valueOf, so "picture" maps to picture
     * but "Picture" fails.
     */
    public enum QuestionModel {
        question,
        blank,
        picture,
        sound
    }

    /**
     * Returns null if any element is not a JSON object. A question that fails its own parse is
     * added as a null entry.
     */
    public static List<Question> fromJsonArray(JSONArray array) {
        List<Question> list = new ArrayList<>();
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
     * The id comes from the key questionID, not id. Any failure, including an unknown model or
     * status string that makes valueOf throw, returns null instead of a partial question.
     */
    public static Question fromJson(JSONObject object) {
        Question q = new Question();
        try {
            if (object.has("model"))
                q.setModel(QuestionModel.valueOf(object.getString("model")));

            if (object.has("questionID"))
                q.setId(object.getInt("questionID"));

            if (object.has("question"))
                q.setQuestion(object.getString("question"));

            if (object.has("questionCategoryTitle"))
                q.setQuestionCategoryTitle(object.getString("questionCategoryTitle"));

            if (object.has("status"))
                q.setStatus(ReviewStatus.valueOf(object.getString("status")));

            if (object.has("comment"))
                q.setComment(object.getString("comment"));

            if (object.has("date")) {
                // the server sends seconds since the epoch
                PersianDate persianDate = new PersianDate();
                // getLong returns a long, so the multiplication happens in 64 bits. For example,
                // 1,600,000,000 seconds becomes 1,600,000,000,000 milliseconds.
                persianDate.setTimeInMillis(object.getLong("date") * 1000);
                // Stores the date and time as text joined by one space, so the raw epoch value is
                // not kept.
                q.setDate(persianDate.getDateString() + " " + persianDate.getTimeString());
            }

            if (object.has("offer"))
                q.setOffer(object.getInt("offer"));

            if (object.has("solve"))
                q.setSolve(object.getInt("solve"));

            if (object.has("skip"))
                q.setSkip(object.getInt("skip"));

            if (object.has("income"))
                q.setIncome(object.getInt("income"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return q;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getQuestionCategoryTitle() {
        return questionCategoryTitle;
    }

    public void setQuestionCategoryTitle(String questionCategoryTitle) {
        this.questionCategoryTitle = questionCategoryTitle;
    }

    public ReviewStatus getStatus() {
        return status;
    }

    public void setStatus(ReviewStatus status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getOffer() {
        return offer;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public int getSolve() {
        return solve;
    }

    public void setSolve(int solve) {
        this.solve = solve;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
