// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk;

import java.util.HashMap;
import java.util.Map;

/** Engine settings as key/value pairs. */
public class NRtcParameters {
    public static final String KEY_VIDEO_FIXED_CROP_RATIO = "video.fixed_crop_ratio";
    public static final String KEY_VIDEO_QUALITY = "video.quality";
    public static final String KEY_VIDEO_DEFAULT_FRONT_CAMERA = "video.default_front_camera";
    public static final String KEY_VIDEO_ROTATE_IN_RENDING = "video.rotate_in_rending";
    public static final String KEY_VIDEO_FPS_REPORTED = "video.fps_reported";
    public static final String KEY_VIDEO_FRAME_RATE = "video.frame_rate";
    public static final String KEY_VIDEO_CAPTURE_ORIENTATION = "video.capture_orientation";
    public static final String KEY_VIDEO_FRAME_FILTER_FORMAT = "video.frame_filter_format";
    public static final String KEY_VIDEO_ENCODER_MODE = "video.encoder_mode";
    public static final String KEY_VIDEO_DECODER_MODE = "video.decoder_mode";
    public static final String KEY_AUDIO_CALL_PROXIMITY = "audio.call_proximity";
    public static final String KEY_AUDIO_REPORT_SPEAKER = "audio.report_speaker";
    public static final String KEY_AUDIO_HIGH_QUALITY = "audio.high_quality";
    public static final String KEY_AUDIO_DTX_ENABLE = "audio.dtx_enable";
    public static final String KEY_AUDIO_FRAME_FILTER = "audio.frame_filter";
    public static final String KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER = "audio.effect_aec";
    public static final String KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR = "audio.effect_ns";
    public static final String KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL = "audio.effect_agc";
    public static final String KEY_SERVER_AUDIO_RECORD = "server.audio_record";
    public static final String KEY_SERVER_VIDEO_RECORD = "server.video_record";
    public static final String KEY_SERVER_LIVE_RECORD = "server.live_record";
    public static final String KEY_DEVICE_DEFAULT_ROTATION = "device.default_rotation";
    public static final String KEY_DEVICE_ROTATION_FIXED_OFFSET = "device.rotation_fixed_offset";
    public static final String KEY_SESSION_LIVE_MODE = "session.live_mode";
    public static final String KEY_SESSION_LIVE_URL = "session.live_url";
    public static final String KEY_SESSION_MULTI_MODE = "session.multi_mode";
    public static final String KEY_SESSION_MULTI_MODE_USER_ROLE = "session.multi_mode_user_role";

    final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
