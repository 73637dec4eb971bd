/*
 * Tests Profile2 in its two modes: the player's own page, opened from Main's profile row, where
 * name, gender, province, team, birthday, email, password and picture are edited and sent with
 * btnSave, and another player's page, opened with a player_id, which hides editing and offers
 * social links and a report. Premium features lead to Shop until the ServerPlayer's flags allow
 * them; an uploaded photo comes through ImageCropper's circle mode and the image.png it leaves in
 * the cache. The profile tutorial's flag in preferences decides whether the tutorial runs when the
 * page opens.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;
import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Profile2Test extends AppTest {

    /** Main's profile row opens the player's own Profile2. */
    private static Profile2 openOwnProfile(boolean tutorialSeen) {
        // The flag is stored before Main starts so Profile2 finds it on open; true means the
        // tutorial was already seen.
        preferences().putBoolean(PreferenceStore.showCastProfileKey, tutorialSeen);
        Main main = startMain();
        tap(main, R.id.rlProfile);
        Profile2 profile = next(main, Profile2.class);
        settle();
        return profile;
    }

    @Test
    public void playerEditsAndSavesTheOwnPage() throws Exception {
        ServerPlayer me = signIn("آرش");
        me.password = "abc";
        me.provinceId = 1;
        me.footballId = 1;
        me.year = 1365;
        keep(me);
        Profile2 profile = openOwnProfile(true);
        View root = profile.getWindow().getDecorView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tvReportPlayer).getVisibility());
        // The label comes from the birth year's decade: 1365 falls in the sixties.
        assertEquals("دهه شصتی", text(root, R.id.tvYears));

        tap(profile, R.id.tvUser);
        Dialog dialog = latestDialog();
        // A name of a single space is rejected, so a name needs more than whitespace.
        type(dialog, R.id.etName, " ");
        tap(dialog, R.id.tvAccept);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvNameError).getVisibility());
        type(dialog, R.id.etName, "رستم");
        tap(dialog, R.id.tvAccept);
        assertEquals("رستم", text(root, R.id.tvUser));

        // ivGender opens the gender picker, and choosing an option closes it; the choice is sent
        // as female on save.
        tap(profile, R.id.ivGender);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llGender).getVisibility());
        tap(profile, R.id.tvFemale);
        assertEquals(View.GONE, profile.findViewById(R.id.llGender).getVisibility());

        tap(profile, R.id.llDetail);
        dialog = latestDialog();
        settle();
        // Positions are ids minus one: provinceId 1 shows at position 0, and the choices 2 and 4
        // are later saved as 3 and 5.
        Spinner provinces = dialog.findViewById(R.id.spProvince), teams = dialog.findViewById(R.id.spFootball);
        assertEquals(0, provinces.getSelectedItemPosition());
        provinces.setSelection(2);
        teams.setSelection(4);
        idle();
        // The birthday 1380/1/2 reaches the server as year 1380 and day 2, and moves the decade
        // label to the eighties.
        PersianDate birthday = new PersianDate();
        birthday.setDate(1380, 1, 2);
        ((PersianDatePicker) dialog.findViewById(R.id.pdpBirthday)).setDisplayPersianDate(birthday);
        tap(dialog, R.id.tvAccept);
        assertFalse(dialog.isShowing());
        assertEquals("فارس", text(root, R.id.tvProvince));
        assertEquals("فولاد", text(root, R.id.tvFootball));
        assertEquals("دهه هشتادی", text(root, R.id.tvYears));

        tap(profile, R.id.btnSave);
        settle();
        assertTrue(profile.isFinishing());
        assertEquals("رستم", me.name);
        assertEquals("female", me.gender);
        assertEquals(3, me.provinceId);
        assertEquals(5, me.footballId);
        assertEquals(1380, me.year);
        assertEquals(2, me.day);
        // No photo was chosen, so the update carries no file.
        assertNull(GameServer.lastCall("updateProfile2").file);
    }

    @Test
    public void premiumFeaturesOpenTheShopUntilBoughtThenUploadAPhotoAndSocialIds() throws Exception {
        ServerPlayer me = signIn("آرش");
        Profile2 profile = openOwnProfile(true);
        // Both premium buttons show the not-enabled message, whose accept opens Shop.
        for (int feature : new int[]{R.id.ibLoadImage, R.id.ibInstagram}) {
            tap(profile, feature);
            assertEquals("این قابلیت برای حساب کاربری شما فعال نیست.", text(latestDialog(), R.id.tvMessage));
            tap(latestDialog(), R.id.tvAccept);
            assertEquals(Shop.class.getName(), started(profile));
        }

        // With social and canLoadImage set and kept, the same buttons now open the real features.
        me.social = true;
        me.canLoadImage = true;
        keep(me);
        tap(profile, R.id.ibInstagram);
        Dialog dialog = latestDialog();
        type(dialog, R.id.etInstagram, "arash.k");
        tap(dialog, R.id.tvAccept);

        tap(profile, R.id.ibLoadImage);
        // Loading an image first asks for a permission with request code 1000; delivering the
        // grant by hand is what starts ImageCropper in circle mode.
        assertEquals(1000, shadowOf(profile).getLastRequestedPermission().requestCode);
        profile.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent cropper = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropper.class.getName(), cropper.getComponent().getClassName());
        assertEquals("circle", cropper.getStringExtra("mode"));
        byte[] png = GameServer.png(7);
        // The test writes image.png into the cache itself, as the cropper would, and then answers
        // the result with no intent data.
        try (FileOutputStream out = new FileOutputStream(new File(profile.getCacheDir(), "image.png"))) {
            out.write(png);
        }
        shadowOf(profile).receiveResult(cropper, Activity.RESULT_OK, null);

        tap(profile, R.id.btnSave);
        settle();
        assertTrue(profile.isFinishing());
        GameServer.Call call = GameServer.lastCall("updateProfile2");
        // The saved file is sent byte for byte with avatar "true", and the server's new photo
        // becomes the local Player's avatar.
        assertArrayEquals(png, call.file);
        assertEquals("true", call.params.get("avatar"));
        assertEquals("arash.k", me.instagram);
        assertNotNull(me.photo);
        assertEquals(me.photo, ir.vallaren.wow.Data.Player.getInstance(profile).getAvatar());
    }

    @Test
    public void playerWithoutEmailSetsOneResendsAndChangesItChangesPasswordAndAvatar() throws Exception {
        ServerPlayer me = signIn("آرش");
        Profile2 profile = openOwnProfile(true);
        // Without an email the page shows the profile prompt and not the mail link.
        assertEquals(View.GONE, profile.findViewById(R.id.tvMail).getVisibility());
        tap(profile, R.id.tvProfile);
        Dialog dialog = latestDialog();
        type(dialog, R.id.etEmail, "arash@example.com");
        type(dialog, R.id.etPassword, "secret");
        tap(dialog, R.id.tvAccept);
        settle();
        assertEquals("arash@example.com", me.email);
        assertEquals("secret", me.password);
        assertEquals(View.GONE, profile.findViewById(R.id.tvProfile).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvMail).getVisibility());

        tap(profile, R.id.tvMail);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        assertEquals("ایمیل تایید به arash@example.com فرستاده شد", latestToast());

        tap(profile, R.id.ibChangeEmail);
        dialog = latestDialog();
        // A cleared email gets the same empty-email error as Main's profile prompt.
        type(dialog, R.id.etEmail, "");
        tap(dialog, R.id.tvAccept);
        assertEquals("پست الکترونیکی خود را وارد نکرده اید.", text(dialog, R.id.tvEmailError));
        type(dialog, R.id.etEmail, "arash.k@example.com");
        tap(dialog, R.id.tvAccept);
        settle();
        assertEquals("arash.k@example.com", me.email);

        tap(profile, R.id.tvChangePassword);
        dialog = latestDialog();
        type(dialog, R.id.etPassword, "secret");
        type(dialog, R.id.etNewPassword, "secret2");
        tap(dialog, R.id.tvAccept);
        settle();
        assertEquals("secret2", me.password);

        // The first ibLoadAvatar opens the avatar choice, whose btnShop leads to Shop; a second
        // opening is then used to pick from the grid.
        tap(profile, R.id.ibLoadAvatar);
        settle();
        tap(profile, R.id.btnShop);
        assertEquals(Shop.class.getName(), started(profile));
        tap(profile, R.id.ibLoadAvatar);
        settle();
        ProfileTest.pick((GridView) profile.findViewById(R.id.gvMain), 6);
        tap(profile, R.id.btnSave);
        settle();
        // Grid position 6 is avatar id 7, and a chosen avatar is sent with avatar "false", unlike
        // an uploaded photo.
        assertEquals(7, me.avatarId);
        assertEquals("false", GameServer.lastCall("updateProfile2").params.get("avatar"));
    }

    /** The tutorial's button: the clickable text in its overlay. */
    private static View tutorialButton(View view) {
        // The first clickable TextView in the overlay is taken as its button.
        return find(view, v -> v instanceof TextView && v.hasOnClickListeners());
    }

    @Test
    public void tutorialShowsOnTheFirstVisitOnly() {
        signIn("آرش");
        Profile2 profile = openOwnProfile(false);
        later(500);
        Dialog tutorial = latestDialog();
        assertTrue(tutorial.isShowing());
        // Two taps walk through both tutorial steps, after which the dialog closes and
        // showCastProfileKey is stored.
        tutorialButton(tutorial.getWindow().getDecorView()).performClick();
        tutorialButton(tutorial.getWindow().getDecorView()).performClick();
        idle();
        assertFalse(tutorial.isShowing());
        assertTrue(PreferenceStore.getInstance(profile).getBoolean(PreferenceStore.showCastProfileKey, false));
        start(Profile2.class, profile.getIntent());
        later(500);
        // A second Profile2 opens no new dialog, so latestDialog is still the closed tutorial.
        assertSame(tutorial, latestDialog());
    }

    private static Profile2 openOtherPlayer(int id) {
        // Passing player_id opens another player's page directly, without going through Main.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile2.class).putExtra("player_id", id);
        Profile2 profile = start(Profile2.class, intent);
        settle();
        return profile;
    }

    @Test
    public void anotherPlayersPageShowsThemOpensTheirSocialAppAndReportsThem() {
        signIn("آرش");
        Profile2 profile = openOtherPlayer(1);
        View root = profile.getWindow().getDecorView();
        assertEquals("سارا", text(root, R.id.tvUser));
        assertEquals(View.GONE, profile.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ibLoadImage).getVisibility());
        tap(profile, R.id.ivGender);
        // On another player's page ivGender only shows their gender in a toast.
        assertEquals("دختر", latestToast());

        tap(profile, R.id.ibInstagram);
        assertEquals("اینستاگرام پیدا نشد", latestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Without Instagram installed a not-found toast appears; once the package exists, the
        // button opens it with a _u deep link to the player's handle, while Facebook starts
        // nothing for this player.
        shadowOf(profile.getPackageManager()).installPackage(instagram);
        tap(profile, R.id.ibInstagram);
        Intent app = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("http://instagram.com/_u/sara.riddles", app.getDataString());
        tap(profile, R.id.ibFacebook);
        assertNull(shadowOf(profile).getNextStartedActivity());

        tap(profile, R.id.tvReportPlayer);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        assertEquals("گزارش شما ثبت شد", latestToast());
        // The report reaches GameServer with the reported player's id, 1.
        assertEquals(1, GameServer.reports().get(0).optInt("userID"));

        profile = openOtherPlayer(99);
        // An unknown id such as 99 gives a not-found toast and finishes the page.
        assertEquals("بازیکن پیدا نشد", latestToast());
        assertTrue(profile.isFinishing());
    }
}
