/*
 * Shows the cup leaderboards returned by a "getCup" request: one pager page per cup with a tab
 * strip, a drawer listing the cups, and a button that jumps to the last cup. loadCups prepares the
 * tab strip and starts the request. On success it stores the cups list and builds the pager, tabs
 * and drawer from it; on an error or a failure the screen closes. The tab views, the page
 * listener, the champions button and the drawer all index into the cups list, so they depend on
 * the request having succeeded. The drawer lists the cups in reverse order, so its row p stands
 * for page size - 1 - p.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import ir.vallaren.wow.Data.Cup;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.adapter.CupPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoard extends BaseActivity implements SmartTabLayout.TabProvider {
    ViewPager pager;
    SmartTabLayout tabLayout;
    Button championsButton;
    TextView titleView;
    ListView drawerList;
    /**
     * Null until the request succeeds. Pager pages, tab views, the champions button and drawer
     * rows all index into this list.
     */
    List<Cup> cups;
    private DrawerLayout drawerLayout;
    /**
     * 3 * 60 * 1000 = 180000, which is three minutes in milliseconds; it is passed to the loader
     * as the cache time.
     */
    long cacheTimeMillis = 3 * 60 * 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard);
        findViews();
        loadCups();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        championsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // Jumps to the last cup's page, the same page the pager opens on after loading.
                pager.setCurrentItem(cups.size() - 1);
            }
        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The button shows on every page except the last, since the last page is where it
                // leads.
                if (cups.size() - 1 != position)
                    championsButton.setVisibility(View.VISIBLE);
                else
                    championsButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                Feedback.getInstance(getBaseContext()).playClick();
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Feedback.getInstance(getBaseContext()).playClick();
                if (LeaderBoard.this.drawerLayout.isDrawerOpen(Gravity.END))
                    LeaderBoard.this.drawerLayout.closeDrawer(Gravity.END);
                // Drawer titles run from the last cup to the first, so row p maps back to page
                // size - 1 - p. With 4 cups, row 0 opens page 3 and row 3 opens page 0.
                pager.setCurrentItem(cups.size() - 1 - position);
            }
        });
    }

    private void loadCups() {
        // Runs before the request so the custom tab provider is in place before setViewPager
        // builds the tabs, and so the champions button starts hidden.
        setupTabs();
        new HotDataLoader.Builder(LeaderBoard.this)
                .addAuthParams(buildCupParams())
                .setCacheTime(cacheTimeMillis)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(LeaderBoard.this, getPayload().getError().getMessage(), getPayload().getError().getCode());
                        // An error shows its message and then closes the screen. A failure (below)
                        // closes it without a message. Both keep RESULT_CANCELED.
                        LeaderBoard.this.finish();
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        cups = getPayload().getSuccess().getCups();
                        // Keeps up to three pages alive on each side of the current one, so moving
                        // between nearby cups does not rebuild their pages.
                        pager.setOffscreenPageLimit(3);
                        CupPagerAdapter pagerAdapter = new CupPagerAdapter(LeaderBoard.this.getSupportFragmentManager(), cups);
                        pagerAdapter.setUserStats(getPayload().getSuccess().getUserRank(),
                                getPayload().getSuccess().getUserScore(),
                                getPayload().getSuccess().getUserName(),
                                getPayload().getSuccess().getUserAvatar());
                        pagerAdapter.setLinks(getPayload().getSuccess());
                        pager.setAdapter(pagerAdapter);
                        // Opens on the last cup without a scroll animation, so the champions
                        // button stays hidden on this first page.
                        pager.setCurrentItem(cups.size() - 1, false);
                        tabLayout.setViewPager(pager);
                        // The highlight flag comes from the last cup, which becomes the drawer's
                        // first row once the titles are reversed below.
                        CupListAdapter listAdapter = new CupListAdapter(LeaderBoard.this.getBaseContext(), !cups.get(cups.size() - 1).isListMode());
                        List<String> titles = new ArrayList<>();
                        for (Cup cup : cups) {
                            // Inserting each title at index 0 reverses the order: cups A, B, C
                            // give the rows C, B, A.
                            titles.add(0, cup.getTitle());
                        }
                        listAdapter.addAll(titles);
                        drawerList.setAdapter(listAdapter);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {
                        LeaderBoard.this.finish();
                    }
                })
                .build().execute();


    }

    private Map<String, String> buildCupParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.getCup.toString());
        return params;
    }

    private void setupTabs() {
        tabLayout.setCustomTabView(this);
        championsButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        setStatusBarColor(getResources().getColor(R.color.cup));
        championsButton.setVisibility(View.INVISIBLE);
        titleView.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());

    }

    private void findViews() {
        setResult(Activity.RESULT_CANCELED);
        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SmartTabLayout) findViewById(R.id.indicator);
        championsButton = (Button) findViewById(R.id.btnChampions);
        titleView = (TextView) findViewById(R.id.tvTitle);
        drawerList = (ListView) findViewById(R.id.lvMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * The tab strip calls this for each page once setViewPager runs in the success callback, after
     * cups has been assigned. The title's digits are converted with UiUtils.toPersianDigits before
     * display.
     */
    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.leaderboard_title_item, container, false);
        ((RelativeLayout) view).setGravity(Gravity.CENTER);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setText(UiUtils.toPersianDigits(cups.get(position).getTitle()));
        title.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        return view;
    }

    @Override
    public void onBackPressed() {
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }

    /**
     * Drawer rows for the cup titles. When highlightFirst is set, row 0 gets the champions icon
     * and the bank colour; every other row gets an arrow icon.
     */
    private class CupListAdapter extends ArrayAdapter<String> {
        boolean highlightFirst = false;

        public CupListAdapter(Context context, boolean highlight) {
            super(context, 0);
            this.highlightFirst = highlight;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows are drawn exactly like normal rows.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                // The typeface is set only when a row is inflated, because a recycled row keeps
                // it.
                v = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_right_drawer_row, null);
                ((TextView) v.findViewById(R.id.tvTitle)).setTypeface(FontProvider.getInstance(LeaderBoard.this.getBaseContext()).getIsmFont());
            }
            TextView title = (TextView) v.findViewById(R.id.tvTitle);
            title.setText(getItem(position));
            // Both branches set the icon and text colour each time, so a recycled row does not keep
            // the previous row's.
            if (highlightFirst && position == 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, LeaderBoard.this.getResources().getDrawable(R.drawable.ic_champions), null);
                // Index 2 of getCompoundDrawables is the right-hand drawable set on the line
                // above. mutate gives this row its own drawable state, so the colour filter does
                // not spread to other uses of the same icon.
                title.getCompoundDrawables()[2].mutate().setColorFilter(LeaderBoard.this.getResources().getColor(R.color.bank), PorterDuff.Mode.SRC_ATOP);
                title.setTextColor(LeaderBoard.this.getResources().getColor(R.color.bank));
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, LeaderBoard.this.getResources().getDrawable(R.drawable.ic_keyboard_arrow_left), null);
                title.getCompoundDrawables()[2].mutate().setColorFilter(LeaderBoard.this.getResources().getColor(R.color.cup), PorterDuff.Mode.SRC_ATOP);
                title.setTextColor(LeaderBoard.this.getResources().getColor(R.color.text));
            }
            return v;
        }
    }
}
