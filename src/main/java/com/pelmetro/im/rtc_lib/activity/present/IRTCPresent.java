package com.pelmetro.im.rtc_lib.activity.present;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.View;

/** Logic of the one-to-one call screen: button clicks, proximity sensor, keys and lifecycle. */
public interface IRTCPresent extends View.OnClickListener, SensorEventListener {

    void open(Intent intent);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onViewPause();

    void onViewResume();

    void onViewDestroy();
}
