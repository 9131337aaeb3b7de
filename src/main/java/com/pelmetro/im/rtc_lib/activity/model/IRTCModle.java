package com.pelmetro.im.rtc_lib.activity.model;

import android.content.Intent;

/** Data of the one-to-one call screen. */
public interface IRTCModle {

    void prepareData(Intent intent);

    String getOtherSideName();

    String getOtherSideAvatar();
}
