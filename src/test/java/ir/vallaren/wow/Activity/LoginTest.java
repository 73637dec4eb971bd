/*
 * Drives the Login activity under Robolectric against GameServer: the full path from Splash
 * through Welcome and Join's dialog into Login and back to Main; one-tap sign-in with the account
 * known for DEVICE; local checks of email and password that keep the request from going out; the
 * forgotten-password request for a known and an unknown email; and the email field's suggestions
 * built from device accounts. After any tap that reaches the server, the tests call settle before
 * asserting on what came back.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.PreferenceStore;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Welcome, Join, the conflict dialog's other account: the way a user reaches Login. */
    @Test
    public void playerSignsInWithEmailAndPasswordAndReachesMain() {
        GameServer.addPlayer(DEVICE, "تهمینه");
        Welcome welcome = next(start(Splash.class), Welcome.class);
        Join join = SignUpTest.takeTourAndJoin(welcome, "سهراب");
        // Tapping tvUp on the dialog Join leaves open is what starts Login, as the next call then
        // checks.
        tap(latestDialog(), R.id.tvUp);
        Login login = next(join, Login.class);
        settle();
        type(login, R.id.etUser, "player1@example.com");
        type(login, R.id.etPassword, "pass1");
        tap(login, R.id.btnLogin);
        settle();
        assertTrue(login.isFinishing());
        assertEquals("pass1", Player.getInstance(login).getPassword());
        // Results are passed back one screen at a time, Login to Join and then Join to Welcome;
        // Join has to finish on Login's result before Welcome can go on to Main.
        returnResult(join, login);
        assertTrue(join.isFinishing());
        returnResult(welcome, join);
        Main main = next(welcome, Main.class);
        settle();
        // Main must show the name of GameServer's player 1, loaded by this email sign-in, not the
        // name typed at sign-up.
        assertEquals(GameServer.player(1).name, text(main.getWindow().getDecorView(), R.id.tvName));
    }

    @Test
    public void theDeviceAccountSignsInWithOneTap() {
        GameServer.addPlayer(DEVICE, "تهمینه");
        Login login = start(Login.class);
        settle();
        // The one-tap row's label carries the name given to the DEVICE account above.
        assertEquals("ورود با تهمینه", text(login.getWindow().getDecorView(), R.id.tvDeviceUser));
        tap(login, R.id.tvDeviceUser);
        settle();
        assertEquals(Login.RESULT_OK, shadowOf(login).getResultCode());
        // Success shows both in the activity's result code and in loginKey saved to preferences.
        assertTrue(PreferenceStore.getInstance(login).getBoolean(PreferenceStore.loginKey, false));
    }

    @Test
    public void emailAndPasswordAreCheckedBeforeSigningIn() {
        Login login = start(Login.class);
        settle();
        type(login, R.id.etUser, "not-an-email");
        type(login, R.id.etPassword, "ab");
        tap(login, R.id.btnLogin);
        // Both errors appear on the tap itself; the settle that follows lets any queued request
        // run, so lastCall can prove that no login call was sent.
        assertEquals("پست الکترونیکی معتبر نیست.", text(login.getWindow().getDecorView(), R.id.tvUserError));
        assertEquals("کلمه عبور حداقل باید سه حرف باشد.", text(login.getWindow().getDecorView(), R.id.tvPasswordError));
        settle();
        assertNull(GameServer.lastCall("login"));
    }

    @Test
    public void forgottenPasswordIsSentForAKnownEmailOnly() {
        Login login = start(Login.class);
        settle();
        type(login, R.id.etUser, "player2@example.com");
        tap(login, R.id.tvForgetPassword);
        settle();
        // The first email belongs to a known player, so the toast names the address; the same
        // field and button with an unknown address give the not-registered toast instead.
        assertTrue(latestToast().contains("player2@example.com"));
        type(login, R.id.etUser, "nobody@example.com");
        tap(login, R.id.tvForgetPassword);
        settle();
        assertEquals("این ایمیل ثبت نشده است", latestToast());
    }

    @Test
    public void theEmailFieldOffersTheDeviceAccounts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("rostam@example.com", "com.google"));
        // Of the two device accounts only the first is a valid email, so the popup lists one
        // entry; the permission is granted first so Login may read accounts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("not an email", "com.other"));
        Login login = start(Login.class);
        settle();
        tap(login, R.id.etUser);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the adapter's first view copies that account name into etUser.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("rostam@example.com", text(login.getWindow().getDecorView(), R.id.etUser));
    }
}
