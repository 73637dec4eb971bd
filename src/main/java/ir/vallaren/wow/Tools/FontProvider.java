package ir.vallaren.wow.Tools;

import android.content.Context;
import android.graphics.Typeface;

/**
 * provide typeface from asset
 */
public class FontProvider {

    private static FontProvider instance;

    private Context context;

    /**
     * get singleton instance
     *
     * @param context context
     * @return instance
     */
    public static FontProvider getInstance(Context context) {
        // Only the first caller's application context is stored. Later calls return the same
        // instance and ignore their argument.
        if (instance == null) {
            instance = new FontProvider();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * get title font face
     *
     * @return typeface
     */
    public Typeface getTitleFont() {
        // Each call reads the asset again and returns a new Typeface, so callers that need it
        // often should keep the result. A missing asset file makes this throw.
        return Typeface.createFromAsset(context.getAssets(), "font/title.ttf");
    }

    /**
     * get ISM font
     *
     * @return typeface
     */
    public Typeface getIsmFont() {
        return Typeface.createFromAsset(context.getAssets(), "font/ISM.ttf");
    }

    /**
     * get ISM bold font
     *
     * @return typeface
     */
    public Typeface getIsmBoldFont() {
        return Typeface.createFromAsset(context.getAssets(), "font/ISM_B.ttf");
    }

    /**
     * get ISM light font
     *
     * @return typeface
     */
    public Typeface getIsmLightFont() {
        return Typeface.createFromAsset(context.getAssets(), "font/ISM_L.ttf");
    }

    /**
     * get ISM medium font
     *
     * @return typeface
     */
    public Typeface getIsmMediumFont() {
        return Typeface.createFromAsset(context.getAssets(), "font/ISM_M.ttf");
    }

    /**
     * get ISM ultra light font
     *
     * @return typeface
     */
    public Typeface getIsmUltraLightFont() {
        return Typeface.createFromAsset(context.getAssets(), "font/ISM_UL.ttf");
    }

}
