package ir.vallaren.wow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import ir.vallaren.wow.Activity.Main;
import ir.vallaren.wow.Activity.Splash;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.PreferenceStore;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, against the stand-in server: the device, the app's singletons
 * and the server's data start afresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEVICE = "test-device";

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    @Before
    public void freshApp() throws Exception {
        // AsyncTasks still run on background threads; the count tells when they are done.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(final Runnable task) {
                PENDING.incrementAndGet();
                BACKGROUND.execute(new Runnable() {
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            PENDING.decrementAndGet();
                        }
                    }
                });
            }
        });
        GameServer.reset();
        for (String name : new String[]{"Tools.PreferenceStore", "Data.Player", "Data.Offer", "Tools.Feedback",
                "Tools.FontProvider", "Tools.VolleyImageManager"}) {
            Field field = Class.forName("ir.vallaren.wow." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Makes a player of this device on the server and signs the app in as Join would leave it. */
    protected static ServerPlayer signIn(String name) {
        ServerPlayer player = GameServer.addPlayer(DEVICE, name);
        keep(player);
        preferences().putBoolean(PreferenceStore.loginKey, true);
        return player;
    }

    protected static PreferenceStore preferences() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves the server's record of the player, and its password, on the device as a reply would. */
    protected static void keep(ServerPlayer player) {
        try {
            Player local = Player.fromJson(RuntimeEnvironment.getApplication(), player.toJson(), false);
            local.setPassword(player.password);
            Player.saveToPreferences(RuntimeEnvironment.getApplication(), local);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app from its launcher when signed in: Splash opens Main. */
    protected static Main startMain() {
        Main main = next(start(Splash.class), Main.class);
        settle();
        return main;
    }

    /** Starts an activity with its intent and takes it through create, start and resume. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that `from` asked for last, and checks its type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(type.getName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        shadowOf(from).getNextStartedActivity();
        return start(type, intent);
    }

    /** The class name of the activity that `from` asked for last. */
    protected static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Hands a finished child's result back to the parent that started it for a result. */
    protected static void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(child);
        shadowOf(parent).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, for delayed tutorials and animations. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background requests and the main thread run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the image view shows a loaded bitmap. */
    protected static void waitForImage(final ImageView image) {
        waitFor(() -> {
            // The image loader hands its bitmaps over 100 ms late.
            later(100);
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        });
    }

    /** Runs the main thread until no request is in flight and nothing is left to do. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            // A finished request posts its result before it leaves the count.
            if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The first view under root, depth first, that passes the test, or null. */
    protected static View find(View root, Predicate<View> test) {
        if (test.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tvText);
    }
}
