// Stand-in for the unknown reveal helper (c.a.a in the app), written for this project, with only
// the members Main calls: a short scale/alpha pulse on the tapped view, then the callback's action.
package c.a.a;

import android.app.Activity;
import android.view.View;

public class a_2 {
    private static final long HALF = 100;

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public void a(final View v, final b_2 callback) {
        callback.a();
        v.animate().cancel();
        v.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.6f).setDuration(HALF).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(HALF).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callback.b();
                    }
                });
            }
        });
    }
}
