/*
 * Plays riddles in Solve against GameServer and checks coins, calls and screens. startSolver signs
 * in a solver and opens Main. solve sets the player's current riddle, so the solve tap opens Solve
 * directly. Results go back to Main through returnResult; Main then shows the reward and fetches
 * the next riddle. calls counts the server calls by method, which is how each test checks that
 * getQuestion ran exactly as often as expected.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SolveTest extends AppTest {

    private ServerPlayer player;
    private Main main;

    /** A signed-in solver in Main. */
    private void startSolver() throws Exception {
        player = signIn("رستم");
        // As a solver, the solve tap asks the server for a question; keep saves that flag on the
        // device too.
        player.canQuestionSolver = true;
        keep(player);
        main = startMain();
    }

    /** Gives the player the riddle as the current one; the solve button then opens it. */
    private Solve solve(int riddle) {
        // Riddles are numbered from 1, so riddle 5 is at index 4; with a current question set, no
        // offer dialog comes before Solve.
        player.question = GameServer.riddles().get(riddle - 1);
        tap(main, R.id.btnSolve);
        settle();
        return next(main, Solve.class);
    }

    private static int calls(String method) {
        // Counts every recorded call to the method across the whole test, not just the latest one.
        int n = 0;
        for (GameServer.Call call : GameServer.calls())
            n += call.method.equals(method) ? 1 : 0;
        return n;
    }

    @Test
    public void rightAnswerEarnsTheRewardAndTheNextRiddle() throws Exception {
        startSolver();
        tap(main, R.id.btnSolve);
        settle();
        tap(latestDialog(), R.id.btnAccept);
        settle();
        Solve solve = next(main, Solve.class);
        View screen = solve.getWindow().getDecorView();
        assertEquals("پایتخت ایران کدام شهر است؟", text(screen, R.id.tvQuestion));
        assertEquals("عمومی", text(screen, R.id.tvHeaderTitle));
        // One underscore per letter of the five-letter answer; the first skip is free.
        assertEquals("_ _ _ _ _", text(screen, R.id.tvPattern));
        assertEquals("رد کردن\nرایگان", text(screen, R.id.btnSkip));
        type(solve, R.id.etAnswer, "تهران");
        tap(solve, R.id.btnSend);
        settle();
        assertTrue(solve.isFinishing());
        // The right answer adds 10 to the starting 200.
        assertEquals(210, player.coin);
        returnResult(main, solve);
        Dialog reward = latestDialog();
        assertEquals("+۱۰", text(reward, R.id.tvCoin));
        assertTrue(reward.findViewById(R.id.ivChampions).getVisibility() == View.VISIBLE);
        // The reward dialog closes itself after its delay, and only then is the second question
        // fetched and offered.
        later(3500);
        settle();
        assertFalse(reward.isShowing());
        assertEquals(2, calls("getQuestion"));
        assertEquals(2, player.offered.id);
        // A medal shown later, when the profile comes back, does not reopen the solver.
        player.addMedal("قهرمان", 3);
        keep(player);
        main.onActivityResult(Main.requestCodeProfile, Activity.RESULT_OK, null);
        latestDialog().dismiss();
        settle();
        assertEquals(2, calls("getQuestion"));
    }

    @Test
    public void emptyAndWrongAnswersStayHelpAndDeletesCostCoins() throws Exception {
        startSolver();
        Solve solve = solve(5);
        View screen = solve.getWindow().getDecorView();
        tap(solve, R.id.btnSend);
        // An empty answer shows the error without any sendAnswer call.
        assertEquals(View.VISIBLE, visibility(solve, R.id.tvAnswerError));
        assertEquals(0, calls("sendAnswer"));
        type(solve, R.id.etAnswer, "زحل");
        tap(solve, R.id.btnSend);
        settle();
        assertEquals("جواب درست نیست، دوباره امتحان کن", latestToast());
        assertFalse(solve.isFinishing());
        // A wrong answer clears the empty-answer error and keeps Solve open.
        assertNotEquals(View.VISIBLE, visibility(solve, R.id.tvAnswerError));

        // Help costs 35 coins and is hidden once used; delete removes six letters for 30, so 200 −
        // 35 − 30 = 135 remain.
        assertEquals("راهنما\n۳۵ سکه", text(screen, R.id.btnHelp));
        tap(solve, R.id.btnHelp);
        settle();
        assertEquals("پنجمین سیاره از خورشید است", text(screen, R.id.tvHelp));
        assertNotEquals(View.VISIBLE, visibility(solve, R.id.btnHelp));
        int letters = text(screen, R.id.tvCharacters).length();
        tap(solve, R.id.btnDelete);
        settle();
        assertEquals(letters - 6, text(screen, R.id.tvCharacters).length());
        assertEquals(200 - 35 - 30, player.coin);

        solve.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(solve).getResultCode());
    }

    @Test
    public void skipIsFreeOnceThenPaidAndFetchesTheNextRiddle() throws Exception {
        startSolver();
        Solve solve = solve(1);
        tap(solve, R.id.btnSkip);
        settle();
        assertTrue(solve.isFinishing());
        // A skip finishes with no result intent, and no coins are taken; the second getQuestion
        // comes after Main gets the result.
        assertNull(shadowOf(solve).getResultIntent());
        returnResult(main, solve);
        settle();
        assertEquals(2, calls("getQuestion"));
        assertEquals(200, player.coin);

        solve = solve(2);
        // The second skip costs 25, so 200 falls to 175.
        assertEquals("رد کردن\n۲۵ سکه", text(solve.getWindow().getDecorView(), R.id.btnSkip));
        tap(solve, R.id.btnSkip);
        settle();
        assertTrue(solve.isFinishing());
        assertEquals(175, player.coin);
    }

    @Test
    public void pictureAndSoundRiddlesShowTheirMedia() throws Exception {
        startSolver();
        Solve solve = solve(3);
        final ImageView picture = solve.findViewById(R.id.ivPicture);
        assertEquals(View.VISIBLE, visibility(solve, R.id.ivPicture));
        waitForImage(picture);
        assertNotEquals(View.VISIBLE, visibility(solve, R.id.ibSound));
        solve.onBackPressed();

        solve = solve(4);
        assertNotEquals(View.VISIBLE, visibility(solve, R.id.ivPicture));
        // The sound's address must be registered with the media shadow before the tap, with a 1000
        // ms duration, or playback cannot start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GameServer.base() + "/sound/riddle-4.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageButton sound = solve.findViewById(R.id.ibSound);
        tap(solve, R.id.ibSound);
        // The button's icon shows stop while playing and play after the second tap.
        assertEquals(R.drawable.ic_stop_music, shadowOf(sound.getDrawable()).getCreatedFromResId());
        tap(solve, R.id.ibSound);
        assertEquals(R.drawable.ic_play_music, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rewardDialogReportsTheRiddleThenFetchesTheNext() throws Exception {
        startSolver();
        Solve solve = solve(1);
        type(solve, R.id.etAnswer, "تهران");
        tap(solve, R.id.btnSend);
        settle();
        returnResult(main, solve);
        Dialog reward = latestDialog();
        tap(reward, R.id.tvReport);
        tap(latestDialog(), R.id.tvAccept);
        ReportQuestion report = next(main, ReportQuestion.class);
        tap(report, R.id.btnSend);
        // Sending with nothing checked shows the check error; with tv09 checked, a description is
        // required; neither case reaches the server.
        assertEquals(View.VISIBLE, visibility(report, R.id.tvCheckError));
        tap(report, R.id.tv09);
        tap(report, R.id.btnSend);
        assertEquals(View.VISIBLE, visibility(report, R.id.tvDescriptionError));
        assertEquals(0, calls("reportQuestion"));
        tap(report, R.id.tv02);
        tap(report, R.id.btnSend);
        settle();
        assertTrue(report.isFinishing());
        assertEquals("گزارش شما ثبت شد", latestToast());
        assertEquals("1", GameServer.lastCall("reportQuestion").params.get("after"));
        assertEquals("متن سوال غلط املایی دارد", GameServer.reports().get(0).getString("description"));

        // While the report was in progress, the reward dialog did not close on its timer; only
        // cancelling it fetches the next riddle.
        later(3500);
        assertTrue(reward.isShowing());
        reward.cancel();
        settle();
        assertEquals(2, calls("getQuestion"));
    }
}
