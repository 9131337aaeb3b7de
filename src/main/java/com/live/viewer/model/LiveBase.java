package com.live.viewer.model;

import com.zalnelia.app.base.model.ContentInfo;

/**
 * 直播基类
 */
public class LiveBase extends ContentInfo {
}
