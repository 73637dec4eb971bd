/*
 * Follows a player who is not yet a solver through the commitment dialog and into RegisterSolver,
 * ending with a solve that works. Postponing stores a preference and starts nothing. Accepting
 * opens RegisterSolver, which validates the bank card before sending registerSolver. After a valid
 * card, RegisterSolver's result is handed back to Main, and the solve button then fetches a
 * question.
 */
package ir.vallaren.wow.Activity;

import android.view.View;

import org.junit.Test;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.PreferenceStore;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterSolverTest extends AppTest {

    @Test
    public void nonSolverPostponesOrRegistersWithABankCardThenSolves() {
        ServerPlayer me = signIn("رستم");
        Main main = startMain();
        PreferenceStore preferences = preferences();
        tap(main, R.id.btnSolve);
        assertEquals("تعهد نامه", text(latestDialog().findViewById(R.id.dBase), R.id.tvTitle));
        tap(latestDialog(), R.id.tvCancel);
        // The default passed is true, so false here proves the postpone wrote the key.
        assertFalse(preferences.getBoolean(PreferenceStore.registerSolverDateSkipKey, true));
        assertNull(shadowOf(main).peekNextStartedActivity());

        tap(main, R.id.btnSolve);
        tap(latestDialog(), R.id.tvAccept);
        // A first registration is started with "already" set to false.
        assertFalse(shadowOf(main).peekNextStartedActivity().getBooleanExtra("already", true));
        RegisterSolver register = next(main, RegisterSolver.class);
        tap(register, R.id.btnRegister);
        assertEquals(View.VISIBLE, register.findViewById(R.id.tvBankCardError).getVisibility());
        // An empty card is caught on the screen and never reaches the server.
        assertNull(GameServer.lastCall("registerSolver"));

        type(register, R.id.etBankCard, "1234");
        tap(register, R.id.btnRegister);
        settle();
        // A four-digit card is refused with a toast and the screen stays open.
        assertEquals("شماره کارت باید ۱۶ رقم باشد", latestToast());
        assertFalse(register.isFinishing());

        type(register, R.id.etBankCard, "6037991234567890");
        tap(register, R.id.btnRegister);
        settle();
        assertTrue(register.isFinishing());
        assertEquals("6037991234567890", me.bankCard);
        // Main only learns of the registration when RegisterSolver's result is handed back; after
        // that, the solve tap calls getQuestion and shows the question dialog.
        returnResult(main, register);
        tap(main, R.id.btnSolve);
        settle();
        assertNotNull(GameServer.lastCall("getQuestion"));
        assertNotNull(latestDialog().findViewById(R.id.btnAccept));
    }
}
