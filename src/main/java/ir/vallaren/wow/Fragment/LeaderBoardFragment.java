/*
 * Shows the leaderboard of one cup, taken from the fragment's arguments, either as a grid of
 * heroes or as a list of scored entries, plus a panel for the current user when the board has one.
 * onCreate parses the cup's JSON detail into a board and keeps the link templates. onCreateView
 * binds the views, picks grid or list from the same list-mode flag that populate later uses, then
 * calls populate. populate adds an optional league header, fills the matching adapter, recomputes
 * standings and fills the user panel. Both adapters and the user panel build image URLs from the
 * shared templates, through buildImageUrl or by appending an id to imageLink.
 */
package ir.vallaren.wow.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.vallaren.wow.Data.Cup;
import ir.vallaren.wow.Data.CupLeaderboard;
import ir.vallaren.wow.Data.Hero;
import ir.vallaren.wow.Data.LeaderboardEntry;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;

import java.util.List;

import org.json.JSONObject;

public class LeaderBoardFragment extends Fragment {

    public LeaderBoardFragment() {
    }

    GridView gridView;
    ListView listView;
    TextView titleView;
    TextView rankView;
    TextView scoreView;
    NetworkOriginalImageView avatarView;
    NetworkOriginalImageView solveView;
    NetworkOriginalImageView designView;
    View userLevelView;

    View userLevelShadowView;

    ViewGroup headerView;

    /**
     * Its detail string is the JSON that board is parsed from, and its flags steer the layout, the
     * adapters and click handling.
     */
    private Cup cup;
    /**
     * Stays null when parsing fails, which populate treats as nothing to show.
     */
    private CupLeaderboard board;
    /**
     * avatarLink, badgeLink and leagueLink are used as templates whose "_###_" placeholder
     * buildImageUrl fills; imageLink is used as a prefix with an id appended directly.
     */
    private String avatarLink;
    private String badgeLink;
    private String leagueLink;
    private String imageLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and hold a Parcelable under "cup"; onCreateView and
        // populate dereference cup without a null check.
        cup = getArguments().getParcelable("cup");
        try {
            // Any parse error, including a malformed detail string, ends the hosting activity; the
            // link arguments are still read afterwards because finish returns normally.
            board = CupLeaderboard.fromJson(new JSONObject(cup.getDetail()));
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }
        avatarLink = getArguments().getString("avatarLink");
        badgeLink = getArguments().getString("badgeLink");
        leagueLink = getArguments().getString("leagueLink");
        imageLink = getArguments().getString("imageLink");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are dropped; the
        // fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.leaderboard_detail, null);
        gridView = (GridView) v.findViewById(R.id.gvMain);
        listView = (ListView) v.findViewById(R.id.lvMain);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        rankView = (TextView) v.findViewById(R.id.tvRank);
        scoreView = (TextView) v.findViewById(R.id.tvScore);
        avatarView = (NetworkOriginalImageView) v.findViewById(R.id.ivAvatar);
        solveView = (NetworkOriginalImageView) v.findViewById(R.id.ivSolve);
        designView = (NetworkOriginalImageView) v.findViewById(R.id.ivDesign);
        userLevelView = v.findViewById(R.id.rlUserLevel);

        userLevelShadowView = v.findViewById(R.id.ivShadowUserLevel);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // gridView only supplies layout parameters for the header; attachToRoot false keeps it
        // detached so populate can add it to the list.
        headerView = (ViewGroup) inflater1.inflate(R.layout.leaderboard_detail_header, gridView, false);
        titleView.setTypeface(FontProvider.getInstance(getActivity()).getIsmFont());
        rankView.setTypeface(FontProvider.getInstance(getActivity()).getIsmMediumFont());

        scoreView.setTypeface(FontProvider.getInstance(getActivity()).getIsmUltraLightFont());
        // The grid holds heroes and the list holds scored entries; populate picks its adapter by
        // the same flag, so the hidden view never gets one.
        if (!cup.isListMode()) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        populate();
        return v;
    }

    private void populate() {
        // Fonts, resources and the image loader all need the activity, so nothing is done while
        // the fragment is detached, nor without a board, when onCreate has closed the activity.
        if (getActivity() == null || !isAdded() || board == null)
            return;
        if (cup.isLeague()) {
            // Removing before adding means a repeat call on the same list cannot stack a second
            // header; the header goes on the list only, so it is seen only in list mode.
            listView.removeHeaderView(headerView);
            NetworkOriginalImageView imageView = (NetworkOriginalImageView) headerView.findViewById(R.id.ivAvatar);
            TextView tv = (TextView) headerView.findViewById(R.id.tvTitle);
            tv.setTypeface(FontProvider.getInstance(getActivity()).getIsmFont());
            imageView.setImageUrl(buildImageUrl(leagueLink, cup.getLeagueAvatar()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            tv.setText(cup.getLeagueName());
            // Added as not selectable, so taps on it do not reach the item listener; list
            // positions shift by one, which the click handlers sidestep by reading the row's tag
            // instead of its position.
            listView.addHeaderView(headerView, null, false);
        }
        if (cup.isListMode()) {
            // isLoadPlayer decides whether the current player's own row is highlighted.
            ScoreRowAdapter adapter = new ScoreRowAdapter(getActivity(), cup.isLoadPlayer());
            adapter.addAll(board.getBoard());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click sound plays before the detail check, so it sounds even when the
                    // cup hides player details.
                    Feedback.getInstance(getContext()).playClick();
                    if (!cup.isShowPlayerDetail())
                        return;
                    if (view.getTag() != null)
                        UiUtils.openProfile(getActivity(), (int) view.getTag());
                }
            });
        } else {
            PlayerAdapter adapter = new PlayerAdapter(getActivity());
            adapter.addAll(board.getHeroes());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Feedback.getInstance(getContext()).playClick();
                    if (!cup.isShowPlayerDetail())
                        return;
                    // A null tag marks a hero whose detail is hidden, so such a cell plays the
                    // click but opens nothing.
                    if (view.getTag() != null)
                        UiUtils.openProfile(getActivity(), (int) view.getTag());
                }
            });
        }
        // Every entry's score is overwritten with its standing from computeRank over the entries'
        // rank values, and the current player's standing is copied into the user's rank. Example:
        // rank values 80, 50, 80 give standings 1, 3, 1, so equal values share a place and the
        // next place is skipped.
        if (board.getUser() != null) {
            if (board.getBoard() != null && board.getBoard().size() > 0) {
                for (LeaderboardEntry entry : board.getBoard()) {
                    // computeRank reads only getRank, so scores rewritten earlier in this loop do
                    // not alter later results; the work grows with the square of the board size.
                    entry.setScore(computeRank(board.getBoard(), entry.getRank()));
                    // Matches against the signed-in player's id; if that player is not on the
                    // board, the user keeps the rank parsed from the JSON.
                    if (entry.getId() == Player.getInstance(getActivity()).getId())
                        board.getUser().setRank(entry.getScore());
                }
            }

            userLevelView.setVisibility(View.VISIBLE);
            userLevelShadowView.setVisibility(View.VISIBLE);

            // Both numbers are shown with Persian digits.
            rankView.setText(UiUtils.toPersianDigits(String.valueOf(board.getUser().getRank())));
            scoreView.setText(UiUtils.toPersianDigits(String.valueOf(board.getUser().getScore())));
            titleView.setText(board.getUser().getName());

            // The uploaded-image URL uses the signed-in player's id, not an id read from the user
            // object.
            if (board.getUser().isImage())
                avatarView.setImageUrl(imageLink + String.valueOf(Player.getInstance(getActivity()).getId()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            else if (board.getUser().getAvatar() == null || board.getUser().getAvatar().equalsIgnoreCase("null") || board.getUser().getAvatar().length() == 0) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setImageUrl(buildImageUrl(avatarLink, board.getUser().getAvatar()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            }

            if (board.getUser().getSolve() == null || board.getUser().getSolve().equalsIgnoreCase("null")) {
                solveView.setVisibility(View.GONE);
            } else {
                solveView.setVisibility(View.VISIBLE);
                solveView.setImageUrl(buildImageUrl(badgeLink, board.getUser().getSolve()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            }
            if (board.getUser().getDesign() == null || board.getUser().getDesign().equalsIgnoreCase("null")) {
                designView.setVisibility(View.GONE);
            } else {
                designView.setVisibility(View.VISIBLE);
                designView.setImageUrl(buildImageUrl(badgeLink, board.getUser().getDesign()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            }
        }
    }

    // Fills the "_###_" placeholder of a link template with the given id
    private String buildImageUrl(String template, String id) {
        // String.replace swaps every occurrence, so template "a/_###_.png" with id "7" gives
        // "a/7.png"; a null template or id throws NullPointerException.
        return template.replace("_###_", id);
    }

    /**
     * Grid adapter over heroes: each cell shows avatar, tag and name, and carries the hero id as
     * its view tag only when that hero allows opening details.
     */
    private class PlayerAdapter extends ArrayAdapter<Hero> {
        public PlayerAdapter(Context con) {
            super(con, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down views reuse the normal cell layout.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Typefaces are set only on freshly inflated cells, since recycled cells keep them;
            // text and image below are rebound on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_detail_item, null);
                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                TextView name = (TextView) convertView.findViewById(R.id.tvName);
                title.setTypeface(FontProvider.getInstance(getActivity()).getIsmLightFont());
                name.setTypeface(FontProvider.getInstance(getActivity()).getIsmMediumFont());
            }
            NetworkOriginalImageView imageView = (NetworkOriginalImageView) convertView.findViewById(R.id.ivAvatar);
            imageView.setImageUrl(buildImageUrl(avatarLink, getItem(position).getAvatar()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(getItem(position).getTag());
            ((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getName());
            // The tag is cleared explicitly because a recycled cell may still hold an earlier
            // hero's id.
            if (getItem(position).isShowPlayerDetail())
                convertView.setTag(getItem(position).getId());
            else
                convertView.setTag(null);
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

    /**
     * List adapter over scored entries: each row shows avatar, name, two numbers and optional
     * badge images, and when highlightCurrentUser is set the current player's row gets its own
     * background and white text.
     */
    private class ScoreRowAdapter extends ArrayAdapter<ir.vallaren.wow.Data.LeaderboardEntry> {

        boolean highlightCurrentUser;

        public ScoreRowAdapter(Context con, boolean highlightCurrentUser) {
            super(con, 0);
            this.highlightCurrentUser = highlightCurrentUser;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_detail_row, null);
                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                TextView rank = (TextView) convertView.findViewById(R.id.tvRank);
                TextView score = (TextView) convertView.findViewById(R.id.tvScore);
                title.setTypeface(FontProvider.getInstance(getActivity()).getIsmUltraLightFont());
                rank.setTypeface(FontProvider.getInstance(getActivity()).getIsmMediumFont());
                score.setTypeface(FontProvider.getInstance(getActivity()).getIsmUltraLightFont());
            }
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rlMain);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView tv_rank = (TextView) convertView.findViewById(R.id.tvRank);
            TextView tv_score = (TextView) convertView.findViewById(R.id.tvScore);
            NetworkOriginalImageView iv_avatar = (NetworkOriginalImageView) convertView.findViewById(R.id.ivAvatar);
            NetworkOriginalImageView iv_solve = (NetworkOriginalImageView) convertView.findViewById(R.id.ivSolve);
            NetworkOriginalImageView iv_design = (NetworkOriginalImageView) convertView.findViewById(R.id.ivDesign);


            // isImage takes precedence over the avatar string and loads imageLink followed by the
            // entry's own id.
            if (getItem(position).isImage()) {
                iv_avatar.setVisibility(View.VISIBLE);
                iv_avatar.setImageUrl(imageLink + String.valueOf(getItem(position).getId()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            } else if (getItem(position).getAvatar() == null || getItem(position).getAvatar().equalsIgnoreCase("null") || getItem(position).getAvatar().length() == 0) {
                iv_avatar.setVisibility(View.GONE);
            } else {
                iv_avatar.setVisibility(View.VISIBLE);
                iv_avatar.setImageUrl(buildImageUrl(avatarLink, getItem(position).getAvatar()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
            }


            tv_title.setText(getItem(position).getName());
            // tv_rank receives getScore, which populate has set to the computed standing, and
            // tv_score receives the raw getRank value.
            tv_rank.setText(UiUtils.toPersianDigits(String.valueOf(getItem(position).getScore())));
            tv_score.setText(UiUtils.toPersianDigits(String.valueOf(getItem(position).getRank())));
            // The id tag is set on every row, so any list row can open a profile when the cup
            // allows it.
            convertView.setTag(getItem(position).getId());
            // Background and text colours are set on every call in each branch because a recycled
            // row may still carry the highlight from another entry.
            if (highlightCurrentUser) {
                boolean highlight = getItem(position).getId() == Player.getInstance(getContext()).getId();
                // The player's own row hides both badges; other rows show a badge only when its
                // value is neither null nor the string "null".
                if (!highlight && getItem(position).getSolve() != null && !getItem(position).getSolve().equalsIgnoreCase("null")) {
                    iv_solve.setVisibility(View.VISIBLE);
                    iv_solve.setImageUrl(buildImageUrl(badgeLink, getItem(position).getSolve()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
                } else {
                    iv_solve.setVisibility(View.GONE);
                }
                if (!highlight && getItem(position).getDesign() != null && !getItem(position).getDesign().equalsIgnoreCase("null")) {
                    iv_design.setVisibility(View.VISIBLE);
                    iv_design.setImageUrl(buildImageUrl(badgeLink, getItem(position).getDesign()), VolleyImageManager.getInstance(getActivity()).getImageLoader());
                } else
                    iv_design.setVisibility(View.GONE);
                if (highlight) {
                    rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_leaderboard_player));
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                    tv_rank.setTextColor(getResources().getColor(R.color.white));
                    tv_score.setTextColor(getResources().getColor(R.color.white));
                } else {
                    rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.box));
                    tv_title.setTextColor(getResources().getColor(R.color.cup));
                    tv_rank.setTextColor(getResources().getColor(R.color.cup));
                    tv_score.setTextColor(getResources().getColor(R.color.cup));
                }
            } else {
                rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.box));
                tv_title.setTextColor(getResources().getColor(R.color.cup));
                tv_rank.setTextColor(getResources().getColor(R.color.cup));
                tv_score.setTextColor(getResources().getColor(R.color.cup));
            }
            // Separator shown where positions of neighbouring rows are not consecutive
            View sep = convertView.findViewById(R.id.vSep);
            // Example: positions 3 then 7 differ by 4, so the separator shows above the second
            // row; positions 3 then 4 hide it.
            if (position > 0)
                sep.setVisibility(Math.abs(getItem(position - 1).getPosition() - getItem(position).getPosition()) > 1 ? View.VISIBLE : View.GONE);
            else
                sep.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

    // One plus the number of entries whose value is greater than the given one
    private int computeRank(List<LeaderboardEntry> entries, int rank) {
        // Starting at 1 puts the highest value in place 1; equal values are not counted, so ties
        // share a place, and an empty list or one with no greater values yields 1.
        int index = 1;
        for (LeaderboardEntry entry : entries)
            if (entry.getRank() > rank) index++;
        return index;
    }
}
