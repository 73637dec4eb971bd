/*
 * Covers the riddle designer's screens: MyDesign's list of the player's own riddles, Design for
 * writing or editing one with DesignRule opened on the first entry, deletion behind a confirm
 * dialog, and ImageCropper. openMyDesign signs in, gives the first GameServer riddles to the
 * player with the given statuses and walks Main's design button and rules dialog into MyDesign;
 * row, menu, toggle and pick are the shared steps the tests build on. Native graphics mode lets
 * the sent bitmaps be decoded for real, and the 1000dp height leaves room for the list rows, since
 * getChildAt sees only rows on screen.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Widget.ToggleSwitch;
import standin.GameServer;
import standin.Riddle;
import standin.ServerPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The designer's list of riddles, writing, editing and deleting one, and ImageCropper. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class MyDesignTest extends AppTest {

    /** Signs in a designer who owns the first riddles, in these statuses, and opens MyDesign from Main. */
    static MyDesign openMyDesign(String... statuses) {
        ServerPlayer me = signIn("طراح");
        // Statuses are matched to riddles by index, so statuses[i] goes to GameServer's riddle i.
        for (int i = 0; i < statuses.length; i++) {
            Riddle riddle = GameServer.riddles().get(i);
            riddle.designerId = me.id;
            riddle.status = statuses[i];
        }
        Main main = startMain();
        tap(main, R.id.btnDesign);
        // The first press of the design button asks for the rules, so they are accepted before
        // MyDesign opens.
        tap(latestDialog(), R.id.tvAccept);
        MyDesign myDesign = next(main, MyDesign.class);
        settle();
        return myDesign;
    }

    static View row(MyDesign myDesign, int position) {
        // getChildAt counts only visible children, so position matches the adapter only while the
        // list is unscrolled.
        return ((ListView) myDesign.findViewById(R.id.lvMain)).getChildAt(position);
    }

    /** Taps a row's more button and the menu item (0 edit, 1 delete). */
    static void menu(MyDesign myDesign, int position, int item) {
        row(myDesign, position).findViewById(R.id.ibMore).performClick();
        // The latest ListPopupWindow is the row's more menu; item 0 edits and item 1 deletes.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        idle();
    }

    /**
     * The ToggleSwitch's children are its options, and clicking one selects that model.
     */
    static void toggle(Design design, int position) {
        ((ToggleSwitch) design.findViewById(R.id.tsModel)).getChildAt(position).performClick();
        idle();
    }

    /** Answers the cropper's gallery pick; Robolectric's MediaStore gives a 100x100 image for it. */
    static void pick(ImageCropper cropper, int result) {
        Intent intent = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        // The result carries only a gallery content URI; with RESULT_CANCELED the cropper closes,
        // as the last test checks.
        shadowOf(cropper).receiveResult(intent, result, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void listShowsOwnRiddlesWithMenusOnlyWhileUnderReview() {
        // The statuses are wait, need_edit, accept and reject in that order; only the first two
        // are still under review, so only they show the more button.
        MyDesign myDesign = openMyDesign("wait", "need_edit", "accept", "reject");
        assertEquals(4, ((ListView) myDesign.findViewById(R.id.lvMain)).getCount());
        assertEquals(View.GONE, myDesign.findViewById(R.id.tvNo).getVisibility());
        String[] status = {"در انتظار بررسی", "نیاز به تغییر دارد", "تایید شده", "رد شده"};
        for (int i = 0; i < 4; i++) {
            assertEquals(status[i], text(row(myDesign, i), R.id.tvStatus));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row(myDesign, i).findViewById(R.id.ibMore).getVisibility());
        }
        assertEquals(GameServer.riddles().get(2).question, text(row(myDesign, 2), R.id.tvQuestion));
        // Tapping the question area toggles the row's detail open and shut.
        row(myDesign, 2).findViewById(R.id.llQuestion).performClick();
        assertEquals(View.VISIBLE, row(myDesign, 2).findViewById(R.id.llDetail).getVisibility());
        row(myDesign, 2).findViewById(R.id.llQuestion).performClick();
        assertEquals(View.GONE, row(myDesign, 2).findViewById(R.id.llDetail).getVisibility());
    }

    @Test
    public void newPictureRiddleIsCroppedAndSent() {
        MyDesign myDesign = openMyDesign();
        // With no riddles, tvNo shows the empty message.
        assertEquals(View.VISIBLE, myDesign.findViewById(R.id.tvNo).getVisibility());
        tap(myDesign, R.id.rlBottom);
        Design design = next(myDesign, Design.class);
        // The first entry into Design opens DesignRule on top of it.
        next(design, DesignRule.class);
        settle();
        // Position 1 is the picture model, which the sent model param confirms.
        toggle(design, 1);
        tap(design, R.id.ivPhotoDetail);
        ImageCropper cropper = next(design, ImageCropper.class);
        pick(cropper, Activity.RESULT_OK);
        tap(cropper, R.id.btnAccept);
        assertTrue(cropper.isFinishing());
        returnResult(design, cropper);
        DesignTest.fill(design, 2, "این میوه چیست؟", "سیب سرخ", "میوه پاییز است");
        tap(design, R.id.btnSend);
        settle();
        assertTrue(design.isFinishing());
        GameServer.Call call = GameServer.lastCall("designQuestion");
        // fill's category 2 is sent as questionCategoryID 3, since ids are spinner positions plus
        // one.
        assertEquals("3", call.params.get("questionCategoryID"));
        assertEquals("picture", call.params.get("model"));
        // Decoding the bytes sent shows the crop: 500 × 9 / 16 = 281.25, which becomes 281 pixels
        // wide.
        Bitmap sent = BitmapFactory.decodeByteArray(call.file, 0, call.file.length);
        // the 100x100 image grows to 500x500 and its 9:16 window is 281x500
        assertEquals(281, sent.getWidth());
        assertEquals(500, sent.getHeight());
        // the rules open only on the first visit
        tap(myDesign, R.id.rlBottom);
        // On the second visit Design starts no activity, so DesignRule is skipped.
        assertNull(shadowOf(next(myDesign, Design.class)).getNextStartedActivity());
    }

    @Test
    public void editLoadsTheRiddleAndItsPictureThenSendsTheEdit() throws Exception {
        MyDesign myDesign = openMyDesign("reject", "accept", "need_edit");
        // Row 2 holds the need_edit riddle, the only one of the three with a menu.
        menu(myDesign, 2, 0);
        Design design = next(myDesign, Design.class);
        next(design, DesignRule.class);
        settle();
        Riddle riddle = GameServer.riddles().get(2);
        assertEquals(riddle.question, text(design.getWindow().getDecorView(), R.id.etQuestion));
        // The riddle opens on the picture model at toggle position 1, and its category spinner
        // sits at categoryId minus one.
        assertEquals(1, ((ToggleSwitch) design.findViewById(R.id.tsModel)).getCheckedTogglePosition());
        assertEquals(riddle.categoryId - 1, ((Spinner) design.findViewById(R.id.spCategory)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, design.findViewById(R.id.ivPhotoDetail).getVisibility());
        type(design, R.id.etAnswer, "میدان امام");
        tap(design, R.id.btnSend);
        settle();
        assertTrue(design.isFinishing());
        GameServer.Call call = GameServer.lastCall("editQuestion");
        assertEquals(String.valueOf(riddle.id), call.params.get("questionID"));
        assertEquals("میدان امام", riddle.answer);
        // The edit resends the riddle's existing picture: the file equals the PNG GameServer
        // generates from the hash of that riddle's image path, so it was loaded from the server
        // and not picked.
        assertArrayEquals(GameServer.png(("/img/riddle-" + riddle.id + ".png").hashCode()), call.file);
    }

    @Test
    public void deleteAsksThenReloadsTheList() {
        MyDesign myDesign = openMyDesign("wait");
        menu(myDesign, 0, 1);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        assertEquals(View.VISIBLE, myDesign.findViewById(R.id.tvNo).getVisibility());
        // After deleting, the list is loaded again and is empty, and the request carried the
        // riddle's id 1.
        assertEquals("1", GameServer.lastCall("deleteQuestion").params.get("questionID"));
        assertEquals(0, ((ListView) myDesign.findViewById(R.id.lvMain)).getCount());
    }

    @Test
    public void cropperClosesOnACancelledPickAndCutsACircleInCircleMode() {
        ImageCropper cropper = start(ImageCropper.class);
        // A cancelled pick finishes the cropper straight away.
        pick(cropper, Activity.RESULT_CANCELED);
        assertTrue(cropper.isFinishing());
        cropper = start(ImageCropper.class, new Intent(cropper, ImageCropper.class).putExtra("mode", "circle"));
        pick(cropper, Activity.RESULT_OK);
        tap(cropper, R.id.btnAccept);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // In circle mode the crop is square, 500 by 500, and is saved as image.png in the cache
        // directory, the file Profile2 reads after its cropper returns.
        Bitmap saved = BitmapFactory.decodeFile(cropper.getCacheDir() + "/image.png");
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());
    }
}
