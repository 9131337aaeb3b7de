/*
 * Builds NetEase NRTC session parameter sets for callers to hand to the SDK. Each of the two
 * static factories creates a new NRtcParameters object, applies the same fixed list of video,
 * audio, recording, rotation and live-stream settings, and returns it. They differ only in whether
 * multi-person session mode is switched on.
 */
package com.pelmetro.im.rtc_lib.config;

import com.netease.nrtc.sdk.NRtcParameters;

/**
 * Adds no state or behaviour of its own. Both factories return plain NRtcParameters objects, not
 * instances of this subclass.
 */
public class NRtcParams extends NRtcParameters {

	/**
	 * Returns a new object on each call, so a caller can change settings on the result without
	 * affecting later calls. Multi-person mode is set false near the end, which makes this the
	 * one-to-one set.
	 */
	public static NRtcParameters getDefault() {
		NRtcParameters parameters = new NRtcParameters();
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FIXED_CROP_RATIO, 0);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_QUALITY, 0);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_CALL_PROXIMITY, true);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_AUDIO_RECORD, false);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_VIDEO_RECORD, false);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_FPS_REPORTED, true);
		parameters.setInteger(NRtcParameters.KEY_DEVICE_DEFAULT_ROTATION, 0);
		parameters.setInteger(NRtcParameters.KEY_DEVICE_ROTATION_FIXED_OFFSET, 0);
		parameters.setBoolean(NRtcParameters.KEY_SESSION_LIVE_MODE, false);
		parameters.setString(NRtcParameters.KEY_SESSION_LIVE_URL, "");
		// Asks for a capture frame rate of 15 frames per second.
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FRAME_RATE, 15);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_REPORT_SPEAKER, false);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_HIGH_QUALITY, false);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_DTX_ENABLE, true);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_LIVE_RECORD, false);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_CAPTURE_ORIENTATION, 0);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FRAME_FILTER_FORMAT, 13);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_FRAME_FILTER, true);
		// Encoder and decoder are given the same mode string.
		parameters.setString(NRtcParameters.KEY_VIDEO_ENCODER_MODE, "media_codec_software");
		parameters.setString(NRtcParameters.KEY_VIDEO_DECODER_MODE, "media_codec_software");
		// The mode strings make echo cancelling and noise suppression prefer the platform's
		// built-in effects, while gain control prefers the SDK's own.
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER, "audio_effect_mode_platform_builtin_priority");
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR, "audio_effect_mode_platform_builtin_priority");
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL, "audio_effect_mode_sdk_builtin_priority");
		parameters.setBoolean(NRtcParameters.KEY_SESSION_MULTI_MODE, false);
		parameters.setInteger(NRtcParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
		return parameters;
	}

	/**
	 * Sets the same keys to the same values as getDefault, except KEY_SESSION_MULTI_MODE. Any
	 * change to a shared setting has to be made in both methods, or the one-to-one and
	 * multi-person sets drift apart.
	 */
	public static NRtcParameters getMulti() {
		NRtcParameters parameters = new NRtcParameters();
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FIXED_CROP_RATIO, 0);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_QUALITY, 0);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_CALL_PROXIMITY, true);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_AUDIO_RECORD, false);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_VIDEO_RECORD, false);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
		parameters.setBoolean(NRtcParameters.KEY_VIDEO_FPS_REPORTED, true);
		parameters.setInteger(NRtcParameters.KEY_DEVICE_DEFAULT_ROTATION, 0);
		parameters.setInteger(NRtcParameters.KEY_DEVICE_ROTATION_FIXED_OFFSET, 0);
		parameters.setBoolean(NRtcParameters.KEY_SESSION_LIVE_MODE, false);
		parameters.setString(NRtcParameters.KEY_SESSION_LIVE_URL, "");
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FRAME_RATE, 15);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_REPORT_SPEAKER, false);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_HIGH_QUALITY, false);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_DTX_ENABLE, true);
		parameters.setBoolean(NRtcParameters.KEY_SERVER_LIVE_RECORD, false);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_CAPTURE_ORIENTATION, 0);
		parameters.setInteger(NRtcParameters.KEY_VIDEO_FRAME_FILTER_FORMAT, 13);
		parameters.setBoolean(NRtcParameters.KEY_AUDIO_FRAME_FILTER, true);
		parameters.setString(NRtcParameters.KEY_VIDEO_ENCODER_MODE, "media_codec_software");
		parameters.setString(NRtcParameters.KEY_VIDEO_DECODER_MODE, "media_codec_software");
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER, "audio_effect_mode_platform_builtin_priority");
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR, "audio_effect_mode_platform_builtin_priority");
		parameters.setString(NRtcParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL, "audio_effect_mode_sdk_builtin_priority");
		// This is the only value that differs from getDefault: multi-person session mode is turned
		// on, and the user role stays 0.
		parameters.setBoolean(NRtcParameters.KEY_SESSION_MULTI_MODE, true);
		parameters.setInteger(NRtcParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
		return parameters;
	}
}
