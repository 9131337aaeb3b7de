/*
 * Payload of the user configuration response: integer settings for night reminders, personal
 * messages, auto-reply time, voice-to-text and template, plus two lists of image URL
 * configurations and a reserved free-text field.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description IM用户配置实体data
 */
public class GetIMUserConfigureData implements Serializable{

    private static final long serialVersionUID = 330056479439171765L;
       /**
     * 夜间提醒
     */
    public int nightremind;
    /**
     * 个人消息设置
     */
    public int personalmsg;
    /**
     * 自动回复的时间点
     */
    public int autoanswertime;
    /**
     * 语音转文字设置
     */
    public int voicetranslate;
    /**
     * 模板id
     */
    public int templateid;


    /**
     * Image configuration entries, each with original and thumbnail URLs plus size and version
     * strings.
     */
    public ArrayList<ImageConfig> imgconfigure;
   //腾讯cdn的
    public ArrayList<TencentImageConfig> tcimgconfigure;
    /**
     * 配置文件其他内容，预留字段
     */
    public String imOtherExplainWord;
    public static class ImageConfig implements Serializable {

        public String originalUrl;
        public String thumbUrl;
        public String size;
        public String version;

    }
    /**
     * Holds only the original and thumbnail URLs, with no size or version.
     */
    public static class TencentImageConfig implements Serializable {
        public String originalUrl;
        public String thumbUrl;
    }

}
