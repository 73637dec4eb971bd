/*
 * Wraps the app's default SharedPreferences behind a lazily created shared instance, with typed
 * get and put helpers that each apply one change at a time. The public string constants are the
 * keys other code passes in. clearAllButSome wipes the whole store but first snapshots a fixed set
 * of boolean flags and writes them back afterwards, so those flags survive a reset.
 */
package ir.vallaren.wow.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    public static String loginKey = "LOGIN";
    public static String firstStartKey = "FIRST_START";
    public static String firstLoadDesignKey = "FIRST_LOAD_DESIGN";
    public static String acceptDesignRuleKey = "ACCEPT_DESIGN_RULE";
    public static String oneShotOnShowMedalKey = "ONE_SHOT_ON_SHOW_MEDAL";
    public static String oneShotOnDesignRuleKey = "ONE_SHOT_ON_DESIGN_RULE";
    public static String oneShotOnMainMenuKey = "ONE_SHOT_ON_MAIN_MENU";
    public static String showCastSolveKey = "SHOW_CAST_SOLVE";
    public static String showCastResendAnswerKey = "SHOW_CAST_RESEND_ANSWER";
    public static String showCastWrapTextKey = "SHOW_CAST_WRAP_TEXT";
    public static String showCastMainMenuKey = "SHOW_CAST_MAIN_MENU";
    public static String showCastGiftKey = "SHOW_CAST_GIFT";
    public static String showCastOfferKey = "SHOW_CAST_OFFER";
    public static String showCastOfferChangeKey = "SHOW_CAST_OFFER_CHANGE";
    public static String showCastProfileKey = "SHOW_CAST_PROFILE";
    public static String infoQuestionKey = "INFO_QUESTION";
    public static String infoBlankKey = "INFO_BLANK";
    public static String infoPictureKey = "INFO_PICTURE";
    public static String infoSoundKey = "INFO_SOUND";
    public static String soundEffectKey = "SOUND_EFFECT";
    public static String showRateKey = "SHOW_RATE";
    public static String registerSolverDateSkipKey = "REGISTER_SOLVER_DATE_SKIP";

    /**
     * Created on the first getInstance call and reused after that; the context passed to later
     * calls is ignored.
     */
    private static PreferenceStore instance;
    /**
     * Static, so every instance reads and writes the same store; the public constructor reassigns
     * it each time it runs.
     */
    private static SharedPreferences preferences;
    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    /**
     * Not synchronized, so two threads making the first call at once can each build an instance;
     * both still point at the same default preferences file.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) instance = new PreferenceStore(context);
        return instance;
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * getBoolean right after this sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
    /**
     * Keeps only the eighteen boolean flags read below; everything else is dropped, including
     * loginKey, acceptDesignRuleKey, showRateKey, registerSolverDateSkipKey and every string
     * value. A flag that was never stored is written back with its default here, so after the call
     * it exists explicitly, for example firstStartKey becomes true.
     */
    public void clearAllButSome() {
        // firstStart, firstLoadDesign and soundEffect default to true and all other saved flags
        // default to false, which matches how they are read elsewhere in this file.
        boolean firstStart = getBoolean(firstStartKey, true); //Config
        boolean firstLoadDesign = getBoolean(firstLoadDesignKey, true); //Config
        boolean oneShotShowMedal = getBoolean(oneShotOnShowMedalKey, false);
        boolean oneShotDesignRule = getBoolean(oneShotOnDesignRuleKey, false);
        boolean oneShotMainMenu = getBoolean(oneShotOnMainMenuKey, false);
        boolean showCastSolve = getBoolean(showCastSolveKey, false);
        boolean showCastResendAnswer = getBoolean(showCastResendAnswerKey, false);
        boolean showCastWrapText = getBoolean(showCastWrapTextKey, false);
        boolean showCastMainMenu = getBoolean(showCastMainMenuKey, false);
        boolean showCastOffer = getBoolean(showCastOfferKey, false);
        boolean showCastGift = getBoolean(showCastGiftKey, false);
        boolean showCastOfferChange = getBoolean(showCastOfferChangeKey, false);
        boolean showCastProfile = getBoolean(showCastProfileKey, false);
        boolean infoQuestion = getBoolean(infoQuestionKey, false);
        boolean infoBlank = getBoolean(infoBlankKey, false);
        boolean infoPicture = getBoolean(infoPictureKey, false);
        boolean infoSound = getBoolean(infoSoundKey, false);
        boolean soundEffect = getBoolean(soundEffectKey, true);
        // The clear must come after every read above and before the puts below. apply applies
        // edits to memory in call order, so the puts that follow land on the emptied store and are
        // not wiped by this clear.
        preferences.edit().clear().apply();

        // Each put is a separate edit and apply, so the restore happens as eighteen small writes
        // instead of one batch.
        putBoolean(firstStartKey, firstStart);
        putBoolean(firstLoadDesignKey, firstLoadDesign);
        putBoolean(oneShotOnShowMedalKey, oneShotShowMedal);
        putBoolean(oneShotOnDesignRuleKey, oneShotDesignRule);
        putBoolean(oneShotOnMainMenuKey, oneShotMainMenu);
        putBoolean(showCastSolveKey, showCastSolve);
        putBoolean(showCastResendAnswerKey, showCastResendAnswer);
        putBoolean(showCastWrapTextKey, showCastWrapText);
        putBoolean(showCastMainMenuKey, showCastMainMenu);
        putBoolean(showCastOfferKey, showCastOffer);
        putBoolean(showCastGiftKey, showCastGift);
        putBoolean(showCastOfferChangeKey, showCastOfferChange);
        putBoolean(showCastProfileKey, showCastProfile);
        putBoolean(infoQuestionKey, infoQuestion);
        putBoolean(infoBlankKey, infoBlank);
        putBoolean(infoPictureKey, infoPicture);
        putBoolean(infoSoundKey, infoSound);
        putBoolean(soundEffectKey, soundEffect);

    }
}
