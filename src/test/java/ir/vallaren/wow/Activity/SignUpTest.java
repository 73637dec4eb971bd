package ir.vallaren.wow.Activity;

import org.junit.Test;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTest {

    @Test
    public void newPlayerTakesTheTourJoinsAndReachesMain() {
        Splash splash = start(Splash.class);
        Welcome welcome = next(splash, Welcome.class);
        tap(welcome, R.id.btnNext);
        tap(welcome, R.id.btnNext);
        tap(welcome, R.id.btnNext);
        Join join = next(welcome, Join.class);
        type(join, R.id.etUsername, "آرش کمانگیر");
        tap(join, R.id.rbMale);
        tap(join, R.id.btnRegister);
        settle();
        assertTrue(join.isFinishing());
        assertEquals("male", GameServer.lastCall("join").params.get("gender"));
        returnResult(welcome, join);
        Main main = next(welcome, Main.class);
        settle();
        assertEquals("آرش کمانگیر", text(main.getWindow().getDecorView(), R.id.tvName));
    }
}
