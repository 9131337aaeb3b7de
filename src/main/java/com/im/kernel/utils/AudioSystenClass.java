package com.im.kernel.utils;

import android.content.Context;
import android.media.AudioManager;

import com.im.core.manager.IMManager;

/**
 * Audio routing of voice messages.
 */
public class AudioSystenClass {

    /** Plays voice messages through the loudspeaker. */
    public static void setSpeakerOn() {
        AudioManager am = (AudioManager) IMManager.getInstance().getImInterfaces().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }
}
