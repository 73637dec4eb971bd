/*
 * Tests Join. A register tap with bad input shows field errors and sends nothing. A device already
 * tied to a server account gets a dialog offering Login or that account, and choosing the account
 * finishes Join with RESULT_OK and the account's name.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinTest extends AppTest {

    @Test
    public void nameAndGenderAreCheckedBeforeJoining() {
        Join join = start(Join.class);
        // With nothing filled in, both the name error and the gender error show.
        tap(join, R.id.btnRegister);
        assertEquals(View.VISIBLE, join.findViewById(R.id.tvUsernameError).getVisibility());
        assertEquals(View.VISIBLE, join.findViewById(R.id.tvGenderError).getVisibility());

        // A two-letter name is still rejected with the three-letter message, while picking a
        // gender clears its error.
        type(join, R.id.etUsername, "ab");
        tap(join, R.id.rbFemale);
        tap(join, R.id.btnRegister);
        assertEquals("نام باید حداقل سه حرف داشته باشد.", text(join.getWindow().getDecorView(), R.id.tvUsernameError));
        assertEquals(View.GONE, join.findViewById(R.id.tvGenderError).getVisibility());
        settle();
        // settle lets any pending request run; no join call was made.
        assertNull(GameServer.lastCall("join"));
    }

    @Test
    public void aDeviceWithAnAccountOffersTheOtherOrTheCurrentOne() {
        // The server already holds a player for this device, with an email and a password.
        ServerPlayer tahmineh = GameServer.addPlayer(DEVICE, "تهمینه");
        tahmineh.email = "tahmineh@example.com";
        tahmineh.password = "secret";
        Join join = start(Join.class);
        type(join, R.id.etUsername, "سهراب");
        tap(join, R.id.rbMale);
        tap(join, R.id.btnRegister);
        settle();
        Dialog conflict = latestDialog();
        assertEquals("ورود با حساب کاربری فعلی", text(conflict, R.id.tvDown));

        // The upper choice opens Login.
        tap(conflict, R.id.tvUp);
        assertEquals(Login.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());

        // The lower choice takes over the existing account.
        tap(conflict, R.id.tvDown);
        settle();
        assertTrue(join.isFinishing());
        assertEquals(Join.RESULT_OK, shadowOf(join).getResultCode());
        assertEquals("تهمینه", Player.getInstance(join).getName());
        // The reply carries no password; Main's later calls still pass as this device's player.
        Main main = startMain();
        tap(main, R.id.tvMail);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        // The toast names the account's email.
        assertEquals("ایمیل تایید به tahmineh@example.com فرستاده شد", latestToast());
    }
}
