/*
 * Checks that a signed-in player who starts Main sees their own name in the tvName field.
 */
package ir.vallaren.wow.Activity;

import org.junit.Test;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTest {

    @Test
    public void signedInPlayerLaunchesIntoMain() {
        signIn("گردآفرید");
        Main main = startMain();
        assertEquals("گردآفرید", text(main.getWindow().getDecorView(), R.id.tvName));
    }
}
