/*
 * Serializable holder with one string field for transcribed voice text.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 语音转文字内容
 */
public class VoiceTranslateEntity implements Serializable {
    public String voicecontent;
}
