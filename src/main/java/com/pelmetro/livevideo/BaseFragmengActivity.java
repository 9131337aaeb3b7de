package com.pelmetro.livevideo;

/** Base of the anchor side's screens that host fragments (the live rooms, the start-a-live screen). */
public class BaseFragmengActivity extends BaseActivity {
}
