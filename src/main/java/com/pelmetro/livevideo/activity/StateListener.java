package com.pelmetro.livevideo.activity;

/** Told when the live-node panel is ready (true) so the screen can offer its button. */
public interface StateListener {
    void onStateChanged(boolean starting);
}
