/*
 * Drives the Profile screen the way a player would and checks three things: the screen, the
 * server's ServerPlayer record, and the parameters of the last updateProfile call. Each test signs
 * in, shapes the server record, then reaches Profile through openProfile, which goes by way of
 * Main. AppTest's tap and type act on views synchronously. settle is needed after any tap that
 * sends a request, before the server record or the finishing state is asserted.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Map;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Group;
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;
import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;
import ir.vallaren.wow.Data.Player;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Main's profile prompt shows while the device knows no e-mail, and opens Profile once the
     * player has one: here the e-mail, set on another device, comes with the solve button's reply.
     */
    private static Profile openProfile(ServerPlayer me) {
        // The e-mail is held aside so keep saves a device copy without one, then put back on the
        // server record only; Main's prompt therefore shows until a reply brings the e-mail.
        String email = me.email;
        me.email = null;
        // As a solver, the solve tap goes to the server, whose reply carries the e-mail; a
        // non-solver gets the commitment dialog instead, as RegisterSolverTest shows.
        me.canQuestionSolver = true;
        keep(me);
        me.email = email;
        Main main = startMain();
        tap(main, R.id.btnSolve);
        settle();
        // The dialog opened by the solve reply is closed so the profile title can be tapped.
        latestDialog().cancel();
        tap(main, R.id.tvProfile);
        Profile profile = next(main, Profile.class);
        settle();
        return profile;
    }

    /** Taps the grid's item as the player would. */
    static void pick(GridView grid, int position) {
        // The adapter builds a fresh row view for the position; the position doubles as the row id
        // handed to the listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    @Test
    public void playerEditsTheProfile() throws Exception {
        ServerPlayer me = signIn("آرش");
        me.email = "arash@example.com";
        me.password = "abc";
        // Province 2 and football group 3 must come back as the spinners' selected titles; day 5,
        // month 6, year 1375 read back as "1375/06/05", zero-padded.
        me.provinceId = 2;
        me.footballId = 3;
        me.day = 5;
        me.month = 6;
        me.year = 1375;
        Profile profile = openProfile(me);
        View root = profile.getWindow().getDecorView();
        assertEquals("arash@example.com", text(root, R.id.etEmail));
        assertEquals("اصفهان", ((Province) ((Spinner) profile.findViewById(R.id.spProvince)).getSelectedItem()).getTitle());
        assertEquals("سپاهان", ((Group) ((Spinner) profile.findViewById(R.id.spFootball)).getSelectedItem()).getTitle());
        assertTrue(((RadioButton) profile.findViewById(R.id.rbMale)).isChecked());
        PersianDate birthday = ((PersianDatePicker) profile.findViewById(R.id.pdpBirthday)).getDisplayPersianDate();
        assertEquals("1375/06/05", birthday.getDateString());
        // The player already has a password (abc), so the new-password field stays hidden and no
        // newPassword is sent.
        assertEquals(View.GONE, profile.findViewById(R.id.etPassword).getVisibility());

        tap(profile, R.id.ivAvatar);
        settle();
        // While the avatar panel is open, its shop button starts Shop and the panel closes, so
        // ivAvatar must be tapped again to reach the grid.
        tap(profile, R.id.btnShop);
        assertEquals(Shop.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, profile.findViewById(R.id.rlAvatar).getVisibility());
        tap(profile, R.id.ivAvatar);
        settle();
        GridView avatars = profile.findViewById(R.id.gvMain);
        assertEquals(8, avatars.getAdapter().getCount());
        // Position 3 is the fourth avatar, which is saved as avatarId 4.
        pick(avatars, 3);

        // The device account gives the e-mail picker one entry; tapping the field first asks for
        // GET_ACCOUNTS with request code 1000, and the grant is delivered by hand.
        shadowOf(AccountManager.get(profile)).addAccount(new Account("arash.k@example.com", "com.google"));
        tap(profile, R.id.etEmail);
        assertEquals(1000, shadowOf(profile).getLastRequestedPermission().requestCode);
        profile.onRequestPermissionsResult(1000, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);

        type(profile, R.id.etUsername, "آرش کمانگیر");
        tap(profile, R.id.btnAccept);
        settle();
        assertTrue(profile.isFinishing());
        assertEquals("آرش کمانگیر", me.name);
        assertEquals("arash.k@example.com", me.email);
        assertEquals(4, me.avatarId);
        // The birthday was left alone, so the year stays 1375.
        assertEquals(1375, me.year);
        Map<String, String> sent = GameServer.lastCall("updateProfile").params;
        assertEquals("2", sent.get("provinceID"));
        assertEquals("3", sent.get("footballID"));
        assertEquals("6", sent.get("month"));
        assertEquals("male", sent.get("gender"));
        assertNull(sent.get("newPassword"));
    }

    @Test
    public void formShowsEachErrorAndAPlayerWithoutPasswordSetsOne() throws Exception {
        ServerPlayer me = signIn("آرش");
        // The e-mail has no domain part and the gender matches neither radio button, so both fail
        // along with the blank name, the two-letter password and the unselected spinners.
        me.email = "arash";
        me.gender = "none";
        Profile profile = openProfile(me);
        int[] errors = {R.id.tvUsernameError, R.id.tvEmailError, R.id.tvPasswordError, R.id.tvProvinceError,
                R.id.tvFootballError, R.id.tvGenderError};
        // A single space counts as no name.
        type(profile, R.id.etUsername, " ");
        type(profile, R.id.etPassword, "ab");
        tap(profile, R.id.btnAccept);
        for (int error : errors)
            assertEquals(View.VISIBLE, profile.findViewById(error).getVisibility());
        assertEquals("پست الکترونیکی معتبر نیست.", text(profile.getWindow().getDecorView(), R.id.tvEmailError));
        assertEquals("کلمه عبور حداقل باید سه حرف داشته باشد.", text(profile.getWindow().getDecorView(), R.id.tvPasswordError));

        type(profile, R.id.etUsername, "آرش");
        type(profile, R.id.etEmail, "arash@example.com");
        type(profile, R.id.etPassword, "secret");
        ((Spinner) profile.findViewById(R.id.spProvince)).setSelection(0);
        ((Spinner) profile.findViewById(R.id.spFootball)).setSelection(1);
        tap(profile, R.id.tvFemale);
        tap(profile, R.id.btnAccept);
        for (int error : errors)
            assertEquals(View.GONE, profile.findViewById(error).getVisibility());
        settle();
        assertTrue(profile.isFinishing());
        assertEquals("secret", me.password);
        assertEquals("female", me.gender);
        assertEquals(2, me.footballId);
        // With no password before, the one typed here is stored both on the server and in the
        // device's Player.
        assertEquals("secret", Player.getInstance(profile).getPassword());
    }

    @Test
    public void playerChangesPassword() throws Exception {
        ServerPlayer me = signIn("آرش");
        me.email = "arash@example.com";
        me.password = "abc";
        Profile profile = openProfile(me);
        tap(profile, R.id.tvChangePassword);
        Dialog dialog = latestDialog();
        // The current password is wrong (the player has abc), and the new one equals what was
        // typed as current, so both errors show at once.
        type(dialog, R.id.etPassword, "abd");
        type(dialog, R.id.etNewPassword, "abd");
        tap(dialog, R.id.tvAccept);
        assertEquals("کلمه عبور معتبر نیست.", text(dialog, R.id.tvPasswordError));
        assertEquals("کلمه عبور جدید تکراری است.", text(dialog, R.id.tvNewPasswordError));
        // Only the current password changes; the new password abd now differs from it and is
        // accepted.
        type(dialog, R.id.etPassword, "abc");
        tap(dialog, R.id.tvAccept);
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("abd", me.password);
        assertEquals("abd", Player.getInstance(profile).getPassword());
        assertEquals("رمز عبور عوض شد", latestToast());
    }
}
