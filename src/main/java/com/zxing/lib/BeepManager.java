/*
 * Gives feedback for a finished scan. updatePrefs, run by the constructor and on demand, reads the
 * ringer mode into playBeep; playBeep() then sounds a short tone on the notification stream only
 * when that flag is set, and vibrates whenever a vibrator service is available, whatever the
 * ringer mode.
 */
package com.zxing.lib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/** Beeps and vibrates once a code is read (beep only in normal ringer mode). */
public final class BeepManager {
    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager counts as normal mode, so the beep stays on.
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void playBeep() {
        if (playBeep) {
            try {
                // The tone plays at volume 80 of 100 for 150 ms. A RuntimeException while creating
                // or starting the generator only drops the tone, and the vibration below still
                // runs.
                new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                // no tone on this device
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(200L);
    }
}
