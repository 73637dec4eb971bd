/*
 * Builds each page's fragment on demand from the cup at that position and the four link templates
 * stored by setLinks, so setLinks must run before the pager first asks for a page. The cup list is
 * held by reference, so the page count follows the caller's list.
 */
package ir.vallaren.wow.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import ir.vallaren.wow.Data.Cup;
import ir.vallaren.wow.Data.SuccessData;
import ir.vallaren.wow.Fragment.LeaderBoardFragment;

/**
 * One LeaderBoardFragment per cup, handed the cup and the getCup reply's image link templates. The
 * user stats are kept as given: each fragment takes its user row from its own cup's detail.
 */
public class CupPagerAdapter extends FragmentPagerAdapter {

    private final List<Cup> cups;
    private int userRank, userScore;
    private String userName, userAvatar;
    private SuccessData links;

    public CupPagerAdapter(FragmentManager manager, List<Cup> cups) {
        super(manager);
        this.cups = cups;
    }

    public void setUserStats(int rank, int score, String name, String avatar) {
        this.userRank = rank;
        this.userScore = score;
        this.userName = name;
        this.userAvatar = avatar;
    }

    public void setLinks(SuccessData links) {
        this.links = links;
    }

    /**
     * FragmentPagerAdapter calls this only for a position that has no fragment yet.
     */
    @Override
    public Fragment getItem(int position) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        // The fragment gets only these arguments, and the cup travels as a Parcelable.
        args.putParcelable("cup", cups.get(position));
        args.putString("avatarLink", links.getAvatarLink());
        args.putString("badgeLink", links.getBadgeLink());
        args.putString("leagueLink", links.getLeagueLink());
        args.putString("imageLink", links.getImageLink());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return cups.size();
    }
}
