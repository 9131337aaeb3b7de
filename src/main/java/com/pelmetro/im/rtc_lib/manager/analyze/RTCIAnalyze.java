package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;

/** One handler of incoming call signalling; RTCAnalyzeMessageTask runs the first that accepts. */
public interface RTCIAnalyze {

    boolean couldAnalyze(RTCChat chat);

    void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback);
}
