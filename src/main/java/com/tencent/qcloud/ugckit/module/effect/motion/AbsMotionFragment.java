package com.tencent.qcloud.ugckit.module.effect.motion;

import com.tencent.qcloud.ugckit.module.effect.BaseEffectFragment;

/**
 * Base of the effect panels that preview a part of the video while the user moves over it.
 */
public abstract class AbsMotionFragment extends BaseEffectFragment {
}
