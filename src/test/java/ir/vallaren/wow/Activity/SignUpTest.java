/*
 * Takes a new player from Splash through the Welcome tour and Join, then into Main. The helper
 * takeTourAndJoin is package-visible, so other tests in the package can reuse it.
 */
package ir.vallaren.wow.Activity;

import org.junit.Test;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTest {

    /** The tour's pages, then Join filled in and sent, as a new player does from Welcome. */
    static Join takeTourAndJoin(Welcome welcome, String name) {
        // Three Next taps pass the tour; only after them has Welcome started Join.
        for (int page = 0; page < 3; page++)
            tap(welcome, R.id.btnNext);
        Join join = next(welcome, Join.class);
        type(join, R.id.etUsername, name);
        tap(join, R.id.rbMale);
        tap(join, R.id.btnRegister);
        settle();
        return join;
    }

    @Test
    public void newPlayerTakesTheTourJoinsAndReachesMain() {
        Welcome welcome = next(start(Splash.class), Welcome.class);
        Join join = takeTourAndJoin(welcome, "آرش کمانگیر");
        assertTrue(join.isFinishing());
        assertEquals("male", GameServer.lastCall("join").params.get("gender"));
        // Main is only started once Join's result reaches Welcome.
        returnResult(welcome, join);
        Main main = next(welcome, Main.class);
        settle();
        assertEquals("آرش کمانگیر", text(main.getWindow().getDecorView(), R.id.tvName));
    }
}
