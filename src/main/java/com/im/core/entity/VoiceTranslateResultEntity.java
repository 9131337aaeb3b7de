/*
 * Serializable response wrapping a code, a message and one transcription payload.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 语音转文字接口返回
 */
public class VoiceTranslateResultEntity implements Serializable {
    public int ret_code;
    public String msg;
    public VoiceTranslateEntity data;
}
