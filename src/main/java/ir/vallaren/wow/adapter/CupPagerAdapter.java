package ir.vallaren.wow.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import ir.vallaren.wow.Data.Cup;
import ir.vallaren.wow.Fragment.LeaderBoardFragment;

/**
 * One LeaderBoardFragment per cup (completed in the cups issue).
 */
public class CupPagerAdapter extends FragmentPagerAdapter {

    private final List<Cup> cups;
    private int userRank, userScore;
    private String userName, userAvatar;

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

    @Override
    public Fragment getItem(int position) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putParcelable("cup", cups.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return cups.size();
    }
}
