/*
 * Exercises Main, the screen reached after sign-in: the player summary, a forced password change,
 * the drawer with its tutorial and the share, rate, about and sound actions, the solve offer, the
 * cup's cash-out and leaderboard-details dialogs, the design rules, navigation to Club, Shop and
 * Profile2, logout, profile completion, the gift, medals and the back-press confirmation. Tests
 * make a player with signIn, set fields on its ServerPlayer and usually call keep before
 * startMain; where fields change while Main is open, fetch asks the server again so the app sees
 * them. Assertions read both the views and the ServerPlayer, which the server updates in place.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.HashMap;
import java.util.Map;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.PreferenceStore;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    /** Has the app ask the server for the player, as a sign-in does, which also brings the offer. */
    private static void fetch(Main main) {
        // Builds the request a sign-in sends, method fetch plus the auth parameters from
        // addAuthParams; settle lets the response be applied before the caller taps anything.
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.fetch.toString());
        new HotDataLoader.Builder(main).addAuthParams(params).build().execute();
        settle();
    }

    /** Taps the tutorial's button that shows this text. */
    private static void tapText(View root, final String text) {
        // find returns the first TextView whose text equals the label; idle lets work posted by
        // the click run before the next step.
        find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
        idle();
    }

    @Test
    public void showsThePlayerAndResendsTheMailConfirmation() {
        ServerPlayer me = signIn("رستم");
        me.coin = 350;
        me.email = "rostam@example.com";
        // A gender the app does not know leaves it unset and the rest of the player read.
        me.gender = "";
        keep(me);
        Main main = startMain();
        View screen = main.getWindow().getDecorView();
        assertEquals("رستم", text(screen, R.id.tvName));
        // Coins are shown in Persian digits, so 350 appears as the string asserted here.
        assertEquals("۳۵۰", text(screen, R.id.tvCoin));
        // With an email set, the mail-confirmation link shows and the profile prompt hides; the
        // gift button stays hidden because canUseReward was never set.
        assertEquals(View.VISIBLE, visibility(main, R.id.tvMail));
        assertEquals(View.GONE, visibility(main, R.id.tvProfile));
        assertEquals(View.GONE, visibility(main, R.id.ibGift));
        tap(main, R.id.tvMail);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        // Accepting the dialog sends the confirmation request, and the toast repeats the stored
        // email.
        assertEquals("ایمیل تایید به rostam@example.com فرستاده شد", latestToast());
    }

    @Test
    public void forcedPasswordChange() {
        ServerPlayer me = signIn("رستم");
        me.password = "old1";
        me.mustChangePassword = true;
        keep(me);
        startMain();
        Dialog dialog = latestDialog();
        type(dialog, R.id.etPassword, "wrong");
        type(dialog, R.id.etNewPassword, "old1");
        tap(dialog, R.id.tvAccept);
        // A wrong current password leaves the dialog open with an error, ready for a second try.
        assertEquals("کلمه عبور معتبر نیست.", text(dialog, R.id.tvPasswordError));
        type(dialog, R.id.etPassword, "old1");
        type(dialog, R.id.etNewPassword, "new2");
        tap(dialog, R.id.tvAccept);
        settle();
        assertFalse(dialog.isShowing());
        // The right pair closes the dialog and updates three places: the server's password, its
        // mustChangePassword flag and the app's local Player.
        assertEquals("new2", me.password);
        assertFalse(me.mustChangePassword);
        assertEquals("new2", Player.getInstance(RuntimeEnvironment.getApplication()).getPassword());
    }

    @Test
    public void drawerTutorialShareRateAboutAndSound() {
        signIn("رستم");
        Main main = startMain();
        tap(main, R.id.ibMenu);
        // later(500) lets the delayed tutorial appear; while it shows, the drawer is locked open
        // at END.
        later(500);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.drawerLayout.getDrawerLockMode(Gravity.END));
        View tutorial = latestDialog().getWindow().getDecorView();
        // The four labels are the tutorial's steps in order; going through all of them unlocks the
        // drawer, records showCastMainMenuKey and closes the dialog.
        for (String button : new String[]{"حتما", "ایول", "خُب", "اوکی"})
            tapText(tutorial, button);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(Gravity.END));
        assertTrue(preferences().getBoolean(PreferenceStore.showCastMainMenuKey, false));
        assertFalse(latestDialog().isShowing());

        tap(main, R.id.ibShare);
        later(300);
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // checkActivities(true) makes Robolectric refuse intents no activity can handle, so the
        // rate action fails and Main shows its store-not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(main, R.id.ibRate);
        later(300);
        assertEquals("کافه بازار پیدا نشد", latestToast());

        tap(main, R.id.ibAbout);
        later(300);
        // About opens a dialog whose layout contains dBase.
        assertTrue(latestDialog().findViewById(R.id.dBase) != null && latestDialog().isShowing());

        tap(main, R.id.ibSound);
        // The first sound tap turns effects off, so tapping Club plays no tone; the second tap
        // turns them back on and plays exactly one tone itself.
        assertFalse(preferences().getBoolean(PreferenceStore.soundEffectKey, true));
        int tones = ShadowToneGenerator.getPlayedTones().size();
        tap(main, R.id.btnClub);
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
        tap(main, R.id.ibSound);
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void ratePromptAfterFifteenSolves() {
        ServerPlayer me = signIn("رستم");
        // A solveCount of 16 is past the fifteen solves in the test name, which makes ibRate2
        // available to tap.
        me.solveCount = 16;
        keep(me);
        Main main = startMain();
        tap(main, R.id.ibRate2);
        tap(latestDialog(), R.id.tvRate);
        // Rating opens the Bazaar deep link for the app's id, records showRateKey and hides
        // ibRate2.
        assertEquals("bazaar://details?id=ir.vallaren.wow", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(preferences().getBoolean(PreferenceStore.showRateKey, false));
        assertEquals(View.GONE, visibility(main, R.id.ibRate2));
    }

    @Test
    public void solverTakesAnOfferChangesItAndAcceptsIntoSolve() {
        ServerPlayer me = signIn("رستم");
        me.canQuestionSolver = true;
        keep(me);
        Main main = startMain();
        tap(main, R.id.btnSolve);
        settle();
        Dialog offer = latestDialog();
        // The first offer is level 1, of the question type, and ibClose simply dismisses it.
        assertEquals("مرحله ۱", text(offer, R.id.tvLevel));
        assertEquals("پرسشی", text(offer, R.id.tvType));
        tap(offer, R.id.ibClose);
        assertFalse(offer.isShowing());

        tap(main, R.id.btnSolve);
        settle();
        tap(latestDialog(), R.id.btnChange);
        settle();
        // btnChange asks for another offer; the server counts one rejection and this time returns
        // a fill-in-the-blank riddle.
        assertEquals(1, me.rejectOfferCount);
        Dialog changed = latestDialog();
        assertTrue(changed.isShowing());
        assertEquals("جاخالی", text(changed, R.id.tvType));
        tap(changed, R.id.btnAccept);
        settle();
        assertFalse(changed.isShowing());
        // Accepting starts Solve for a result under requestCodeReward, with the offered riddle
        // passed as JSON in the "JSON" extra.
        ShadowActivity.IntentForResult solve = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Solve.class.getName(), solve.intent.getComponent().getClassName());
        assertEquals(Main.requestCodeReward, solve.requestCode);
        assertTrue(solve.intent.getStringExtra("JSON").contains(me.question.question));
    }

    @Test
    public void cupShowsTheCastOfferOrTheChangePrice() {
        ServerPlayer me = signIn("رستم");
        me.castQuestion = false;
        me.coin = 600;
        Main main = startMain();
        // castQuestion and coin were set without keep, so fetch is what brings them into the
        // running app.
        fetch(main);
        tap(main, R.id.btnCup);
        Dialog cast = latestDialog();
        // With 600 coins and castQuestion off, the cup shows the cash-out offer priced at 500
        // coins.
        assertEquals("500 سکه", text(cast, R.id.tvPrice));
        assertEquals("وقتی سکه‌هایت به 500 برسد، می‌توانی آن‌ها را نقد کنی", text(cast, R.id.tvMessage));
        tap(cast, R.id.ivClose);
        assertFalse(cast.isShowing());

        me.coin = 100;
        fetch(main);
        tap(main, R.id.btnCup);
        // At 100 coins the same button shows a request to raise the coin count, and the close icon
        // is hidden.
        assertEquals("لطفا تعداد سکه خود را افزایش دهید.", text(latestDialog(), R.id.tvMessage));
        assertEquals(View.INVISIBLE, latestDialog().findViewById(R.id.ivClose).getVisibility());

        me.castQuestion = true;
        me.castPriceChange = false;
        me.bankCard = "6037991234567890";
        fetch(main);
        tap(main, R.id.btnCup);
        Dialog price = latestDialog();
        // With castQuestion on and castPriceChange off, the cup shows the player's stored bank
        // card instead.
        assertEquals("مبلغ سکه‌هایت به این کارت واریز می‌شود", text(price, R.id.tvPrice));
        assertEquals("شماره کارت من: 6037991234567890", text(price, R.id.tvMessage));
    }

    @Test
    public void cupAsksForTheLeaderboardDetailsThenOpensLeaderBoard() {
        ServerPlayer me = signIn("رستم");
        Main main = startMain();
        tap(main, R.id.btnCup);
        // Cancelling the details dialog still opens LeaderBoard.
        tap(latestDialog(), R.id.tvCancel);
        assertEquals(LeaderBoard.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        tap(main, R.id.btnCup);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        Dialog form = latestDialog();
        Spinner province = (Spinner) form.findViewById(R.id.spProvince), team = (Spinner) form.findViewById(R.id.spFootball);
        // The province spinner starts on its title item at position 0, so accepting now flags both
        // spinners and sends no updateProfileAdditional.
        assertEquals("استان محل سکونت", ((TextView) province.getSelectedView().findViewById(R.id.tvTitle)).getText().toString());
        tap(form, R.id.tvAccept);
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvProvinceError).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvFootballError).getVisibility());
        assertNull(GameServer.lastCall("updateProfileAdditional"));

        // Each stored id is the spinner position plus one: positions 1 and 2 are saved as ids 2
        // and 3.
        province.setSelection(1);
        team.setSelection(2);
        later(100);
        tap(form, R.id.tvAccept);
        settle();
        assertFalse(form.isShowing());
        assertEquals(2, me.provinceId);
        assertEquals(3, me.footballId);
        assertTrue(me.year > 1400);
        assertEquals(LeaderBoard.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Once the details are saved, the cup goes straight to LeaderBoard without any dialog.
        tap(main, R.id.btnCup);
        assertEquals(LeaderBoard.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void designButtonAsksForTheRulesOnce() {
        ServerPlayer me = signIn("رستم");
        Main main = startMain();
        tap(main, R.id.btnDesign);
        tap(latestDialog(), R.id.tvAccept);
        // The rules are accepted only once; the second tap opens MyDesign without the dialog.
        assertEquals(MyDesign.class.getName(), started(main));
        tap(main, R.id.btnDesign);
        assertEquals(MyDesign.class.getName(), started(main));

        // With canQuestionDesign off, a freshly started Main shows the section-closed toast
        // instead of opening MyDesign.
        me.canQuestionDesign = false;
        keep(me);
        tap(startMain(), R.id.btnDesign);
        assertEquals("متاسفانه در حال حاضر این قسمت بسته شده است", latestToast());
    }

    @Test
    public void clubShopAndProfileOpenTheirScreens() {
        ServerPlayer me = signIn("رستم");
        Main main = startMain();
        tap(main, R.id.btnClub);
        assertEquals(Club.class.getName(), started(main));
        tap(main, R.id.rlShop);
        assertEquals(Shop.class.getName(), started(main));
        // The coin count is a second way into Shop.
        tap(main, R.id.tvCoin);
        assertEquals(Shop.class.getName(), started(main));
        tap(main, R.id.rlProfile);
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Profile2.class.getName(), profile.getComponent().getClassName());
        // Profile2 is opened for a result, with the signed-in player's id as player_id.
        assertEquals(me.id, profile.getIntExtra("player_id", 0));
    }

    @Test
    public void logoutClearsThePlayerAndReturnsToWelcome() {
        signIn("رستم");
        Main main = startMain();
        tap(main, R.id.ibLogout);
        tap(latestDialog(), R.id.tvAccept);
        assertTrue(main.isFinishing());
        // Logout clears the local Player, and the screens that follow are Splash and then Welcome.
        assertNull(Player.getInstance(RuntimeEnvironment.getApplication()));
        next(next(main, Splash.class), Welcome.class);
    }

    @Test
    public void profilePromptSavesEmailAndPassword() {
        ServerPlayer me = signIn("رستم");
        Main main = startMain();
        tap(main, R.id.tvProfile);
        Dialog dialog = latestDialog();
        tap(dialog, R.id.tvAccept);
        // An empty email is rejected inside the dialog; a filled email and password go to the
        // server, and Main then swaps the profile prompt for the mail link.
        assertEquals("پست الکترونیکی خود را وارد نکرده اید.", text(dialog, R.id.tvEmailError));
        type(dialog, R.id.etEmail, "rostam@example.com");
        type(dialog, R.id.etPassword, "secret");
        tap(dialog, R.id.tvAccept);
        settle();
        assertEquals("rostam@example.com", me.email);
        assertEquals("secret", me.password);
        assertEquals(View.GONE, visibility(main, R.id.tvProfile));
        assertEquals(View.VISIBLE, visibility(main, R.id.tvMail));
    }

    @Test
    public void giftGivesCoins() {
        ServerPlayer me = signIn("رستم");
        me.canUseReward = true;
        keep(me);
        Main main = startMain();
        // With canUseReward set, Main shows the gift tutorial on start; its single button records
        // showCastGiftKey.
        tapText(latestDialog().getWindow().getDecorView(), "عالیه");
        assertTrue(preferences().getBoolean(PreferenceStore.showCastGiftKey, false));
        tap(main, R.id.ibGift);
        settle();
        // The gift is 50 coins, shown as +50, taking the balance from 200 to 250; the gift button
        // then hides.
        assertEquals("+۵۰", text(latestDialog(), R.id.tvCoin));
        assertEquals("۲۵۰", text(main.getWindow().getDecorView(), R.id.tvCoin));
        assertEquals(View.GONE, visibility(main, R.id.ibGift));
    }

    @Test
    public void newMedalIsShownAndReported() {
        ServerPlayer me = signIn("رستم");
        me.addMedal("قهرمان", 3);
        keep(me);
        startMain();
        // A medal not yet notified is shown on start with its count of 3, and Main reports it,
        // which sets notifi on the server's copy.
        assertEquals("۳", text(latestDialog(), R.id.tvCoin));
        assertEquals("مدال‌ها", text(latestDialog(), R.id.tvText));
        assertTrue(me.medals.get(0).optBoolean("notifi"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        signIn("رستم");
        Main main = startMain();
        // Back shows a confirmation: cancel keeps Main open and accept finishes it.
        main.onBackPressed();
        tap(latestDialog(), R.id.tvCancel);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        tap(latestDialog(), R.id.tvAccept);
        assertTrue(main.isFinishing());
    }
}
