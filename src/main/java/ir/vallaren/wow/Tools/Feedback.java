package ir.vallaren.wow.Tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Sound feedback for taps and game events, one short tone per kind of event. Silent while the
 * player has turned sound off (soundEffectKey, on by default).
 */
public class Feedback {

    private static Feedback instance;
    private final Context context;
    private ToneGenerator tones;

    private Feedback(Context context) {
        this.context = context;
    }

    public static Feedback getInstance(Context context) {
        if (instance == null)
            instance = new Feedback(context.getApplicationContext());
        return instance;
    }

    private void play(int tone, int durationMs) {
        if (!PreferenceStore.getInstance(context).getBoolean(PreferenceStore.soundEffectKey, true))
            return;
        try {
            if (tones == null)
                tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
            tones.startTone(tone, durationMs);
        } catch (RuntimeException ex) {
            // A device without a free audio track stays silent.
            ex.printStackTrace();
        }
    }

    public void playClick() {
        play(ToneGenerator.TONE_PROP_BEEP, 40);
    }

    public void playBack() {
        play(ToneGenerator.TONE_PROP_NACK, 60);
    }

    public void deleteFeedback() {
        play(ToneGenerator.TONE_PROP_BEEP2, 120);
    }

    public void playOfferDialog() {
        play(ToneGenerator.TONE_PROP_PROMPT, 150);
    }

    public void playReward() {
        play(ToneGenerator.TONE_PROP_ACK, 300);
    }

    public void playGift() {
        play(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, 400);
    }

    public void playMedal() {
        play(ToneGenerator.TONE_CDMA_CONFIRM, 500);
    }
}
