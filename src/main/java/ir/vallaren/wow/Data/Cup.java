/*
 * Describes a cup or league listing that is read from JSON and passed between Android components
 * as a Parcelable. fromJsonArray maps each array element through fromJson. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order, because a Parcel
 * carries no field names.
 */
package ir.vallaren.wow.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cup implements Parcelable {
    private String title;
    private String leagueName;
    private String leagueAvatar;
    private boolean showPlayerDetail;
    private boolean league;
    private boolean listMode;
    private String detail;
    private boolean loadPlayer;

    public Cup() {
    }

    /**
     * Reads in the exact order writeToParcel writes: three strings, four flag bytes, then detail
     * last, even though detail is declared before loadPlayer. Swapping any pair would shift every
     * later value into the wrong field.
     */
    protected Cup(Parcel in) {
        title = in.readString();
        leagueName = in.readString();
        leagueAvatar = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        showPlayerDetail = in.readByte() != 0;
        league = in.readByte() != 0;
        listMode = in.readByte() != 0;
        loadPlayer = in.readByte() != 0;
        detail = in.readString();
    }

    /**
     * Android uses this to rebuild Cup instances and arrays from a Parcel. The field must be named
     * CREATOR to meet the Parcelable contract.
     */
    public static final Creator<Cup> CREATOR = new Creator<Cup>() {
        @Override
        public Cup createFromParcel(Parcel in) {
            return new Cup(in);
        }

        @Override
        public Cup[] newArray(int size) {
            return new Cup[size];
        }
    };

    /**
     * Returns null when an element is not a JSON object. An element whose own parse fails is
     * stored as a null entry.
     */
    public static List<Cup> fromJsonArray(JSONArray array) {
        List<Cup> list = new ArrayList<>();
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
     * Keys mix snake_case (league_name, league_avatar) and camelCase (showPlayerDetail, listMode,
     * loadPlayer), and they must match the server exactly. Any present key of the wrong type makes
     * the whole result null. Absent keys leave false or null.
     */
    public static Cup fromJson(JSONObject object) {
        Cup cup = new Cup();
        try {
            if (object.has("title"))
                cup.setTitle(object.getString("title"));

            if (object.has("league_name"))
                cup.setLeagueName(object.getString("league_name"));

            if (object.has("league_avatar"))
                cup.setLeagueAvatar(object.getString("league_avatar"));

            if (object.has("showPlayerDetail"))
                cup.setShowPlayerDetail(object.getBoolean("showPlayerDetail"));

            if (object.has("league"))
                cup.setLeague(object.getBoolean("league"));

            if (object.has("listMode"))
                cup.setListMode(object.getBoolean("listMode"));

            if (object.has("loadPlayer"))
                cup.setLoadPlayer(object.getBoolean("loadPlayer"));

            if (object.has("detail"))
                cup.setDetail(object.getString("detail"));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return cup;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueAvatar() {
        return leagueAvatar;
    }

    public void setLeagueAvatar(String leagueAvatar) {
        this.leagueAvatar = leagueAvatar;
    }

    public boolean isShowPlayerDetail() {
        return showPlayerDetail;
    }

    public void setShowPlayerDetail(boolean showPlayerDetail) {
        this.showPlayerDetail = showPlayerDetail;
    }

    public boolean isLeague() {
        return league;
    }

    public void setLeague(boolean league) {
        this.league = league;
    }

    public boolean isListMode() {
        return listMode;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isLoadPlayer() {
        return loadPlayer;
    }

    public void setLoadPlayer(boolean loadPlayer) {
        this.loadPlayer = loadPlayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(leagueName);
        parcel.writeString(leagueAvatar);
        parcel.writeByte((byte) (showPlayerDetail ? 1 : 0));
        parcel.writeByte((byte) (league ? 1 : 0));
        parcel.writeByte((byte) (listMode ? 1 : 0));
        parcel.writeByte((byte) (loadPlayer ? 1 : 0));
        parcel.writeString(detail);
    }
}
