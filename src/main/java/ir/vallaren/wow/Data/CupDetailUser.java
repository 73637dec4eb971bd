/*
 * Carries one player's standing in a cup: rank, score, name, avatar, two text fields, an image
 * flag and a vip level. It is built from JSON by fromJson and moved between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel share one fixed field order.
 */
package ir.vallaren.wow.Data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CupDetailUser implements Parcelable {
    private int rank;
    private int score;
    private String name;
    private String avatar;
    private String solve;
    private String design;
    private boolean image;
    private int vip;

    public CupDetailUser() {
    }

    /**
     * The order must mirror writeToParcel: two ints, four strings, one flag byte, then one int.
     * Reading out of order would hand values to the wrong fields.
     */
    protected CupDetailUser(Parcel in) {
        rank = in.readInt();
        score = in.readInt();
        name = in.readString();
        avatar = in.readString();
        solve = in.readString();
        design = in.readString();
        // A nonzero byte becomes true, so the 1 or 0 written by writeToParcel round-trips.
        image = in.readByte() != 0;
        vip = in.readInt();
    }

    /**
     * Android calls this to recreate CupDetailUser objects and arrays from a Parcel.
     */
    public static final Creator<CupDetailUser> CREATOR = new Creator<CupDetailUser>() {
        @Override
        public CupDetailUser createFromParcel(Parcel in) {
            return new CupDetailUser(in);
        }

        @Override
        public CupDetailUser[] newArray(int size) {
            return new CupDetailUser[size];
        }
    };

    /**
     * Reads a single JSON object, such as the user entry parsed by CupLeaderboard. There is no
     * list parser in this class. Any present key holding the wrong type returns null, while absent
     * keys keep 0, false or null.
     */
    public static CupDetailUser fromJson(JSONObject object) {
        CupDetailUser user = new CupDetailUser();
        try {
            if (object.has("rank"))
                user.setRank(object.getInt("rank"));

            if (object.has("score"))
                user.setScore(object.getInt("score"));

            if (object.has("name"))
                user.setName(object.getString("name"));

            if (object.has("avatar"))
                user.setAvatar(object.getString("avatar"));

            if (object.has("solve"))
                user.setSolve(object.getString("solve"));

            if (object.has("design"))
                user.setDesign(object.getString("design"));

            if (object.has("image"))
                user.setImage(object.getBoolean("image"));

            if (object.has("vip"))
                user.setVip(object.getInt("vip"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return user;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSolve() {
        return solve;
    }

    public void setSolve(String solve) {
        this.solve = solve;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(rank);
        parcel.writeInt(score);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeString(solve);
        parcel.writeString(design);
        parcel.writeByte((byte) (image ? 1 : 0));
        parcel.writeInt(vip);
    }
}
