/*
 * Walks the app's launch chain under Robolectric: it starts Splash, then starts each activity the
 * current one asked for until one asks for none, and renders that last screen to a PNG.
 */
package ir.vallaren.wow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ir.vallaren.wow.Activity.Splash;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): AppBase, then the launcher, on the stand-in server. Prints the screen
 * that shows and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = start(Splash.class);
        Intent next;
        // Each started intent is taken once from the current activity's shadow, so the loop ends
        // at the first activity that starts nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null)
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        settle();
        View root = screen.getWindow().getDecorView();
        // createBitmap throws if the decor view still has zero width or height after settling.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName() + " (target/screen.png)");
    }
}
