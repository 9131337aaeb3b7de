/*
 * Two public, mutable static limits bound a cut's duration: minimum 3, maximum 300.
 */
package com.tencent.qcloud.ugckit.module.cut;

/**
 * 裁剪配置
 */
public class VideoCutConfig {

    public static int MIN_DURATION = 3;
    public static int MAX_DURATION = 300;
}
