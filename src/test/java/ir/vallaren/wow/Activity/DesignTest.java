/*
 * Tests the riddle design screen reached from MyDesign. send taps the send button and names the
 * visible error fields, fill sets the category and the three text fields, and open clicks a
 * file-manager grid entry by its title. formMarksEachWrongField checks which fields each bad input
 * flags and that nothing reaches the server. The sound test picks an mp3 through FileManager's
 * permission request and preview, then sends a sound riddle whose uploaded bytes must equal the
 * file's.
 */
package ir.vallaren.wow.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;
import standin.GameServer;

import static ir.vallaren.wow.Activity.MyDesignTest.openMyDesign;
import static ir.vallaren.wow.Activity.MyDesignTest.toggle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The design form's checks, a sound riddle and FileManager. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignTest extends AppTest {

    /**
     * Design starts DesignRule itself, so the helper takes that started screen too and settles
     * before returning the form.
     */
    static Design openDesign() {
        MyDesign myDesign = openMyDesign();
        tap(myDesign, R.id.rlBottom);
        Design design = next(myDesign, Design.class);
        next(design, DesignRule.class);
        settle();
        return design;
    }

    static void fill(Design design, int category, String question, String answer, String help) {
        ((Spinner) design.findViewById(R.id.spCategory)).setSelection(category);
        // Lets the spinner's selection callback run before the text fields are typed into.
        idle();
        type(design, R.id.etQuestion, question);
        type(design, R.id.etAnswer, answer);
        type(design, R.id.etHelp, help);
    }

    /** Sends the form and names the fields that show an error. */
    static String send(Design design) {
        tap(design, R.id.btnSend);
        // The ids and names arrays must stay in the same order; errors are listed in that fixed
        // order, for example "question answer".
        int[] ids = {R.id.tvCategoryError, R.id.tvQuestionError, R.id.tvFileError, R.id.tvAnswerError, R.id.tvHelpError};
        String[] names = {"category", "question", "file", "answer", "help"};
        String shown = "";
        for (int i = 0; i < ids.length; i++)
            if (design.findViewById(ids[i]).getVisibility() == View.VISIBLE)
                shown += " " + names[i];
        return shown.trim();
    }

    /**
     * count copies of one letter, used to go past length limits; repeat(513) is 513 characters
     * long.
     */
    static String repeat(int count) {
        char[] text = new char[count];
        Arrays.fill(text, 'ب');
        return new String(text);
    }

    /** Opens the grid entry with this name, once the grid shows the current folder. */
    static void open(FileManager files, String name) {
        idle();
        GridView grid = files.findViewById(R.id.gvMain);
        // Only the grid's current child views are searched, so the entry must be on screen; with
        // no match, nothing is clicked.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i), R.id.tvTitle).equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
                break;
            }
        idle();
    }

    @Test
    public void formMarksEachWrongField() {
        Design design = openDesign();
        // An empty form flags the category and every text field, but not the file.
        assertEquals("category question answer help", send(design));
        fill(design, 1, "یک  دو", "اب", "راه");
        assertEquals("question answer", send(design));
        // The 513-letter question and the 129-letter help are both flagged.
        fill(design, 1, repeat(513), "آب  سرد", repeat(129));
        assertEquals("question answer help", send(design));
        fill(design, 1, "سوال", "یک دو سه چهار پنج شش", "راه");
        assertEquals("answer", send(design));
        fill(design, 1, "سوال", "همان", "همان");
        assertEquals("answer help", send(design));
        // toggle switches the form's kind by index: at 2 the question and answer are flagged, and
        // at 1 and 0 only the missing file is.
        toggle(design, 2);
        fill(design, 1, "رنگ آسمان است", "آبی", "رنگ");
        assertEquals("question answer", send(design));
        toggle(design, 1);
        assertEquals("file", send(design));
        toggle(design, 0);
        assertEquals("file", send(design));
        // No attempt passed its checks, so the form never called the server.
        assertNull(GameServer.lastCall("designQuestion"));
    }

    @Test
    public void soundRiddleTakesAnMp3FromTheFileManager() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "tar.mp3").toPath(), GameServer.mp3());
        Files.write(new File(music, "long.mp3").toPath(), new byte[500001]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Design design = openDesign();
        toggle(design, 0);
        tap(design, R.id.ibAddMusic);
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(permission, shadowOf(design).getLastRequestedPermission().requestedPermissions);
        // The permission result is fed in by hand with request code 1000, which then opens
        // FileManager.
        design.onRequestPermissionsResult(1000, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        FileManager files = next(design, FileManager.class);
        View player = files.findViewById(R.id.rlPlayer);
        open(files, "Music");
        // Going back from Music returns to the parent folder, where Music is opened again.
        files.onBackPressed();
        open(files, "Music");
        open(files, "long.mp3");
        // The 500001-byte file is not previewed.
        assertEquals(View.GONE, player.getVisibility());
        open(files, "tar.mp3");
        assertEquals(View.VISIBLE, player.getVisibility());
        // A second preview releases the first one's player.
        MediaPlayer first = files.mediaPlayer;
        open(files, "tar.mp3");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        tap(files, R.id.ibAcceptFile);
        assertTrue(files.isFinishing());
        // the preview plays to its end, which ends its progress thread
        later(3000);
        // Accepting copied the chosen file into the cache as audio.mp3, byte for byte.
        assertArrayEquals(GameServer.mp3(), Files.readAllBytes(new File(files.getCacheDir(), "audio.mp3").toPath()));
        returnResult(design, files);
        assertEquals(View.VISIBLE, design.findViewById(R.id.llMusicDetail).getVisibility());
        // A track the player cannot read leaves nothing behind: the next tap plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        tap(design, R.id.ibMusicAction);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(design, R.id.ibMusicAction);
        // After the failed tap, the next tap shows the stop icon.
        ImageView play = design.findViewById(R.id.ibMusicAction);
        assertEquals(R.drawable.ic_stop_music, shadowOf(play.getDrawable()).getCreatedFromResId());
        tap(design, R.id.ibMusicAction);
        fill(design, 4, "این صدای کدام ساز است؟", "تار", "زهی است");
        // An empty string means that no error field is shown.
        assertEquals("", send(design));
        settle();
        GameServer.Call call = GameServer.lastCall("designQuestion");
        assertEquals("sound", call.params.get("model"));
        // The model and file of the call show that a sound riddle was sent with the chosen file.
        assertArrayEquals(GameServer.mp3(), call.file);
    }
}
