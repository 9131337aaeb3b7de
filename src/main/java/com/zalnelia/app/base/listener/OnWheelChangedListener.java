/*
 * Callback receiving a WheelView together with its previous and new integer values.
 */
package com.zalnelia.app.base.listener;

import com.zalnelia.app.base.view.WheelView;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
