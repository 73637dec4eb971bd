/*
 * Combines a cup's board entries, the current user's detail and a hero list, each parsed by its
 * own class from one JSON object.
 */
package ir.vallaren.wow.Data;

import java.util.List;

import org.json.JSONObject;

public class CupLeaderboard {
    private List<LeaderboardEntry> board;
    private CupDetailUser user;
    private List<Hero> heroes;

    /**
     * The nested parsers catch their own errors and return null, so board, user or heroes can be
     * null even when this method returns an object. This method itself returns null only when a
     * key holds the wrong JSON type, such as board not being an array.
     */
    public static CupLeaderboard fromJson(JSONObject object) {
        CupLeaderboard cupLeaderboard = new CupLeaderboard();
        try {
            if (object.has("board"))
                cupLeaderboard.setBoard(LeaderboardEntry.fromJsonArray(object.getJSONArray("board")));

            if (object.has("user"))
                cupLeaderboard.setUser(CupDetailUser.fromJson(object.getJSONObject("user")));

            if (object.has("heroes"))
                cupLeaderboard.setHeroes(Hero.fromJsonArray(object.getJSONArray("heroes")));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return cupLeaderboard;
    }

    public List<LeaderboardEntry> getBoard() {
        return board;
    }

    public void setBoard(List<LeaderboardEntry> board) {
        this.board = board;
    }

    public CupDetailUser getUser() {
        return user;
    }

    public void setUser(CupDetailUser user) {
        this.user = user;
    }

    public List<Hero> getHeroes() {
        return heroes;
    }

    public void setHeroes(List<Hero> heroes) {
        this.heroes = heroes;
    }
}
