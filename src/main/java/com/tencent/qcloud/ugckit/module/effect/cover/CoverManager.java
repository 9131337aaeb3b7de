/*
 * Keeps one process-wide cover position, created lazily behind a double-checked lock on the class.
 * A value of -1 means nothing is stored. TCCoverFragment reads this to choose its starting frame,
 * writes it on apply and cancel, and clearCurrentPosition resets it.
 */
package com.tencent.qcloud.ugckit.module.effect.cover;

/**
 * Module:   CoverManager
 *
 * Function: 自定义封面page位置管理类，用来辅助TCCoverFragment恢复初始显示封面设置
 *
 */
public class CoverManager {

    private static CoverManager instance;

    /**
     * Any negative value is treated by readers as "no saved cover", so -1 doubles as the empty
     * marker.
     */
    private long mCurrentPosition = -1;

    public static CoverManager getInstance() {
        if (instance == null) {
            synchronized (CoverManager.class) {
                if (instance == null) {
                    instance = new CoverManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentPosition(long position) {
        mCurrentPosition = position;
    }

    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 清除位置缓存
     */
    public void clearCurrentPosition() {
        mCurrentPosition = -1;
    }
}
