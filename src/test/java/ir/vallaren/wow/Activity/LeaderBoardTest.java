package ir.vallaren.wow.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Cup;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Fragment.LeaderBoardFragment;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaderBoardTest extends AppTest {

    /** Main's cup button, for a player who has 150 points and whose year is known. */
    private static LeaderBoard openCups() {
        // On the board, the 15 solves show as 150 points.
        signIn("کاوه").solveCount = 15;
        Player.getInstance(RuntimeEnvironment.getApplication()).setYear(1370);
        Main main = startMain();
        tap(main, R.id.btnCup);
        LeaderBoard board = next(main, LeaderBoard.class);
        settle();
        return board;
    }

    /** The view of the cup page at a position (board, league, heroes on the stand-in). */
    private static View page(LeaderBoard board, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
        // can be found without going through the adapter.
        return board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Taps an item of a page's list or grid and gives the player id of the profile it opened. */
    private static Integer tapItem(LeaderBoard board, int page, int list, int position) {
        AbsListView items = (AbsListView) page(board, page).findViewById(list);
        // A click starts at most one activity; if none is started, the row opens no profile.
        items.performItemClick(items.getChildAt(position), position, position);
        Intent opened = shadowOf(board).getNextStartedActivity();
        if (opened == null)
            return null;
        assertEquals(Profile2.class.getName(), opened.getComponent().getClassName());
        // Gives 0 if the intent lacks the extra.
        return opened.getIntExtra("player_id", 0);
    }

    @Test
    public void cupsOpenOnTheLastWithTabsDrawerAndChampionsAndARowOpensThatProfile() {
        LeaderBoard board = openCups();
        // The pager starts on its last page, index 2, where the champions button is hidden.
        assertEquals(2, board.pager.getCurrentItem());
        assertEquals(View.INVISIBLE, board.championsButton.getVisibility());
        ViewGroup tabs = (ViewGroup) board.tabLayout.getChildAt(0);
        assertEquals("لیگ", text(tabs.getChildAt(1), R.id.tvTitle));
        assertEquals("قهرمانان", board.drawerList.getAdapter().getItem(0));
        TextView champions = (TextView) board.drawerList.getAdapter().getView(0, null, board.drawerList).findViewById(R.id.tvTitle);
        assertEquals(board.getResources().getColor(R.color.bank), champions.getCurrentTextColor());
        // Drawer item 2 moves the pager to page 0 and shows the champions button.
        board.drawerList.performItemClick(null, 2, 2);
        idle();
        assertEquals(0, board.pager.getCurrentItem());
        assertEquals(View.VISIBLE, board.championsButton.getVisibility());
        // Row 1 of the scores list opens player 2's profile.
        assertEquals(Integer.valueOf(2), tapItem(board, 0, R.id.lvMain, 1));
        // The champions button returns to page 2, showing its grid, and hides itself.
        tap(board, R.id.btnChampions);
        assertEquals(2, board.pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(board, 2).findViewById(R.id.gvMain).getVisibility());
        assertEquals(View.INVISIBLE, board.championsButton.getVisibility());
    }

    @Test
    public void heroesShowInAGridAndBoardsInRowsWithThePlayersOwnRow() {
        // With player 1's detail hidden, the first hero cell opens no profile, while the third
        // opens player 2.
        GameServer.player(1).showDetail = false;
        LeaderBoard board = openCups();
        View heroes = page(board, 2);
        // The heroes page uses only the grid; its list and the player's own row are hidden.
        assertEquals(View.GONE, heroes.findViewById(R.id.lvMain).getVisibility());
        assertEquals(View.GONE, heroes.findViewById(R.id.rlUserLevel).getVisibility());
        View designer = ((ViewGroup) heroes.findViewById(R.id.gvMain)).getChildAt(2);
        assertEquals("برترین طراح", text(designer, R.id.tvTitle));
        assertEquals("علی", text(designer, R.id.tvName));
        assertNull(tapItem(board, 2, R.id.gvMain, 0));
        assertEquals(Integer.valueOf(2), tapItem(board, 2, R.id.gvMain, 2));

        View scores = page(board, 0);
        assertEquals(View.GONE, scores.findViewById(R.id.gvMain).getVisibility());
        ViewGroup rows = (ViewGroup) scores.findViewById(R.id.lvMain);
        assertEquals("سارا", text(rows.getChildAt(0), R.id.tvTitle));
        // Ranks and scores are shown in Persian digits.
        assertEquals("۱", text(rows.getChildAt(0), R.id.tvRank));
        assertEquals("۴۲۰", text(rows.getChildAt(0), R.id.tvScore));
        // The third row is the signed-in player's, marked by a white title that other rows lack.
        View own = rows.getChildAt(2);
        assertEquals("۳", text(own, R.id.tvRank));
        assertEquals(Color.WHITE, ((TextView) own.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getCurrentTextColor());
        // The user row under the list repeats the player's rank 3 and 150 points.
        View user = scores.findViewById(R.id.rlUserLevel);
        assertEquals("کاوه", text(user, R.id.tvTitle));
        assertEquals("۳", text(user, R.id.tvRank));
        assertEquals("۱۵۰", text(user, R.id.tvScore));

        View league = page(board, 1);
        assertEquals("لیگ نقره‌ای", text(((ViewGroup) league.findViewById(R.id.lvMain)).getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void aReusedRowShowsAnUploadedImageAndACupThatDoesNotParseClosesTheScreen() {
        // Player 2 has no avatar, and player 3 has an uploaded photo.
        GameServer.player(2).avatarId = 0;
        GameServer.player(3).photo = GameServer.base() + "/img/photo-3";
        LeaderBoard board = openCups();
        AbsListView rows = (AbsListView) page(board, 0).findViewById(R.id.lvMain);
        View plain = rows.getChildAt(1);
        assertEquals(View.GONE, plain.findViewById(R.id.ivAvatar).getVisibility());
        // The list hands the view of the row without an avatar to the row with an uploaded image.
        View reused = rows.getAdapter().getView(3, plain, rows);
        assertEquals("مریم", text(reused, R.id.tvTitle));
        // The reused view must show the avatar again, even though the row it came from had hidden
        // it.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ivAvatar).getVisibility());

        Cup cup = new Cup();
        // An empty detail cannot be parsed; commitNow runs the fragment's start at once, and the
        // screen must then finish.
        cup.setDetail("");
        Bundle args = new Bundle();
        args.putParcelable("cup", cup);
        LeaderBoardFragment broken = new LeaderBoardFragment();
        broken.setArguments(args);
        board.getSupportFragmentManager().beginTransaction().add(broken, "broken").commitNow();
        assertTrue(board.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesWhoseNamesEndAlikeAreKeptApart() {
        NetworkOriginalImageView image = null;
        // Both paths end in "/1.png"; the loop leaves image holding the badge.
        for (String path : new String[]{"/img/avatar/1.png", "/img/badge/1.png"}) {
            image = new NetworkOriginalImageView(RuntimeEnvironment.getApplication());
            image.setImageUrl(GameServer.base() + path, VolleyImageManager.getInstance(RuntimeEnvironment.getApplication()).getImageLoader());
            waitForImage(image);
        }
        // The stand-in colours each image by its path; decoding may shift a channel a little.
        int colour = "/img/badge/1.png".hashCode(), pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((colour >> shift) & 0xff, (pixel >> shift) & 0xff, 8);
    }
}
