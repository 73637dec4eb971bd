/*
 * Stateless static helpers for the app's screens. They cover device and network queries, input
 * checks, dp and sp conversion, Persian digit and decade formatting, an MD5 hex digest, file
 * copying, and the app's styled message dialog and toast. The dialog and the toast both take their
 * fonts from FontProvider and play an entry animation built with ViewAnimator2. md5 also names the
 * image cache files in VolleyImageManager, so its output format must stay stable.
 */
package ir.vallaren.wow.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Activity.Main;
import ir.vallaren.wow.Activity.Profile2;
import ir.vallaren.wow.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class UiUtils {

    public static int sizeSmall = 100;
    public static int sizeMedium = 150;
    public static int sizeLarge = 300;


    /**
     * Reads the ANDROID_ID value from the secure settings through the context's content resolver.
     */
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }
    public static boolean isValidEmail(CharSequence target) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(target).matches();
    }
    /**
     * Null and "" both give false; a string of spaces counts as not empty.
     */
    public static boolean isNotEmpty(String value){
        return (value != null && value.length()>0);
    }
    /**
     * Multiplies by the display density and adds 0.5 but keeps the float, so 10 dp at density 2
     * returns 20.5. A caller that casts to int gets the rounded value, 20.
     */
    public static float dpToPx(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Uses scaledDensity, so the user's font-size setting is included, unlike dpToPx.
     */
    public static float spToPx(float sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Builds a new string by walking the input one char at a time and swapping each ASCII digit
     * for the Persian digit at the same index; all other chars are copied unchanged. For example
     * "12.5" becomes "۱۲.۵". A null input throws on the length call.
     */
    public static String toPersianDigits(String s) {
        String res = "";
        String[] digits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
        if (s.length() == 0) return res;
        else {
            int value;
            char c1;
            int len = s.length();
            for (int i = 0; i < len; i++) {
                c1 = s.charAt(i);
                if ('0' <= c1 && c1 <= '9') {
                    // Gives the numeric value 0 to 9 of the ASCII digit, used as the index into
                    // digits.
                    value = Integer.parseInt(String.valueOf(c1));
                    res += digits[value];
                } else if (c1 == 1643) {  // the Arabic decimal separator becomes an Arabic comma
                    res += "،";
                } else
                    res += c1;
            }
        }
        return res;
    }
    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. If the digest cannot be created, the input itself is returned unchanged.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask stops a negative byte from being sign-extended, so byte -1 becomes
                // "ff". Single-digit results are left-padded, so byte 10 becomes "0a" and every
                // byte adds exactly two characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
        }
        return s;
    }
    /**
     * Copies the input file in 1 KB chunks and replaces any existing content of the output file.
     * Failures, such as a missing input or an output folder that does not exist, are only printed,
     * so the caller cannot tell that the copy failed.
     */
    public static void copyFile(String inputPath, String outputPath) {
        try {

            File file = new File(outputPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = new FileInputStream(inputPath);
                 OutputStream out = new FileOutputStream(outputPath)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The context must be an Activity, or the cast throws. The profile screen's result comes back
     * to that activity's onActivityResult under Main.requestCodeProfile.
     */
    public static void openProfile(Context context , int playerId) {
        Intent intent = new Intent(context, Profile2.class);
        intent.putExtra("player_id", playerId);
        ((Activity) context).startActivityForResult(intent, Main.requestCodeProfile);
    }
    /**
     * Also rejects the literal text "null" in any case, for example a null value that was turned
     * into a string.
     */
    public static Boolean isMeaningful (String input){
        return input != null && input.length() > 0 && !input.equalsIgnoreCase("null");
    }
    /**
     * Uses the tens digit of the year, so 1365 gives 136 % 10 = 6 and returns the label for that
     * decade. Tens digits 0, 1 and 2 give an empty string, and so do negative years, because their
     * remainder is negative.
     */
    public static String persianDecadeName(int year){
        String ret = "";
        switch(year / 10 % 10){
            case 3:
                ret = "دهه سی";
                break;
            case 4:
                ret = "دهه چهلی";
                break;
            case 5:
                ret = "دهه پنجاهی";
                break;
            case 6:
                ret = "دهه شصتی";
                break;
            case 7:
                ret = "دهه هفتادی";
                break;
            case 8:
                ret = "دهه هشتادی";
                break;
            case 9:
                ret = "دهه نودی";
                break;
        }
        return ret;
    }

    /**
     * Shows the shared dialog_message layout as a single-button message box. Tapping outside,
     * pressing back or pressing the button all cancel it.
     */
    public static void showDialog(final Context context, String title, String message, String button) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // requestFeature has to run before setContentView, because Android rejects window features
        // requested after content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_message);
        TextView mTitle = dialog.findViewById(R.id.tvTitle);
        TextView mMessage = dialog.findViewById(R.id.tvMessage);
        TextView mAccept = dialog.findViewById(R.id.tvAccept);
        View mCancel = dialog.findViewById(R.id.tvCancel);
        View mSep = dialog.findViewById(R.id.vSep);
        // The cancel button and the separator are hidden so that only the accept button remains.
        mCancel.setVisibility(View.GONE);
        mSep.setVisibility(View.GONE);
        mTitle.setTypeface(FontProvider.getInstance(context).getIsmFont());
        mMessage.setTypeface(FontProvider.getInstance(context).getIsmLightFont());
        mAccept.setTypeface(FontProvider.getInstance(context).getIsmFont());
        mMessage.setText(message);
        mTitle.setText(title);
        mAccept.setText(button);
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(context).playClick();
                dialog.cancel();
            }
        });
        // Grows the dialog body from half size to full size with a bouncing ease over 500 ms. This
        // is started just before show, so it plays as the dialog appears.
        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5F, 1.0F)
                .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5F, 1.0F)
                .setInterpolator(Ease.BOUNCE_OUT)
                .setDuration(500)
                .build()
                .start();
        dialog.show();
    }

    /**
     * A negative duration shows nothing. Any other value only allows the toast, which always uses
     * LENGTH_SHORT.
     */
    public static void showToast(Context context , String message, int duration){
        if(duration >= 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.toast, null);
            TextView tv = layout.findViewById(R.id.tvText);
            tv.setTypeface(FontProvider.getInstance(context).getIsmFont());
            tv.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);//setting the view of custom toast layout
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Slides the toast body up 300 px into place over 500 ms, after show has been called.
            new ViewAnimator2.AnimationBuilder(layout.findViewById(R.id.tBase))
                    .addProperty(ViewAnimator2.ViewProperty.translationY, 300, 0)
                    .setInterpolator(Ease.QUART_OUT)
                    .setDuration(500)
                    .build()
                    .start();
        }
    }

    /**
     * Mixes each channel weighted by the colours' alpha, and the result takes the larger alpha.
     * For example opaque red (255,255,0,0) with blue at alpha 85 gives weights 0.75 and 0.25, so
     * the result is (255,191,0,63). If both alphas are 0, the weights are NaN, every channel casts
     * to 0, and the result is fully transparent black.
     */
    public static int blendColors(int color1, int color2) {
        int a1,r1,g1,b1;
        a1 = Color.alpha(color1);
        r1 = Color.red(color1);
        g1 = Color.green(color1);
        b1 = Color.blue(color1);
        int a2,r2,g2,b2;
        a2 = Color.alpha(color2);
        r2 = Color.red(color2);
        g2 = Color.green(color2);
        b2 = Color.blue(color2);
        double total = a1 + a2;
        double ratio1 = a1 / total;
        double ratio2 = a2 / total;
        int A = Math.max(a1, a2);
        int R = (int) (r1 * ratio1 + r2 * ratio2);
        int G = (int) (g1 * ratio1 + g2 * ratio2);
        int B = (int) (b1 * ratio1 + b2 * ratio2);
        return Color.argb(A,R,G,B);
    }
    /**
     * Does nothing when no view in the activity has focus, since the keyboard is hidden through
     * the focused view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)  activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Any exception from the lookup, most often the package not being found, is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context ,String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Returns true as soon as any network reports CONNECTED, whatever its type. It returns false
     * if the service or the list is unavailable.
     */
    public static boolean isNetworkConnected(Context context) {
        // Get Connectivity Manager
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Get All Network Info
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo mNetworkInfo : networkInfo) {
                    if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Setting a background resource can replace the view's padding with the drawable's own
     * padding, so the four values are saved first and put back afterwards.
     */
    public static void setBackgroundKeepPadding(final View v, int resId) {
        int[] pads = {v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),v.getPaddingBottom()};
        v.setBackgroundResource(resId);
        v.setPadding(pads[0], pads[1], pads[2],pads[3]);
    }

}
