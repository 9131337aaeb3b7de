/*
 * Base effect fragment: its cancel and apply hooks do nothing, and its change check reports false,
 * until a subclass overrides them.
 */
package com.tencent.qcloud.ugckit.module.effect;

import androidx.fragment.app.Fragment;

/**
 * 特效fragment基类
 */
public class BaseEffectFragment extends Fragment {

    /**
     * 点击特效取消按钮时响应回调
     */
    public void onEffectCancel() {
    }

    /**
     * 点击特效应用按钮时响应回调
     */
    public void onEffectApply() {
    }

    /**
     * 特效是否发生改变
     */
    public boolean isEffectChanged() {
        return false;
    }
}
