/*
 * Runs one incoming RTCChat through a fixed list of analyzers on a thread of its own. run picks
 * the first analyzer whose couldAnalyze accepts the chat and hands the chat and the callback to
 * that analyzer's analyze method. A chat that no analyzer accepts is dropped. Any exception raised
 * while matching or analyzing is printed, and then the thread ends.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;

import java.util.ArrayList;

public class RTCAnalyzeMessageTask extends Thread {

    /**
     * The order of this list decides the winner when a chat's chatinstruction and command name two
     * different analyzers, because run stops at the first match.
     */
    ArrayList<RTCIAnalyze> analyzes = new ArrayList<RTCIAnalyze>() {{
        add(new RTCAnalyzeSingleAnswer());
        add(new RTCAnalyzeSingleHangup());
        add(new RTCAnalyzeSingleInvite());

        add(new VRTCAnalyzeSingleAnswer());
        add(new VRTCAnalyzeSingleHangup());
        add(new VRTCAnalyzeSingleInvite());

        add(new RTCAnalyzeMultiAnswer());
        add(new RTCAnalyzeMultiHangup());
        add(new RTCAnalyzeMultiInvite());

    }};
    Callback callback;
    final RTCChat chat;

    /**
     * Gives analyzers their only way back to the host; each analyzer passes startServiceAndUI the
     * same number it gives isCurrentRTC.
     */
    public interface Callback {
        void startServiceAndUI(int callType);

        void showToast(String msg);
    }

    public RTCAnalyzeMessageTask(RTCChat chat, Callback callback) {
        this.chat = chat;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        try {
            RTCIAnalyze analyze = null;
            for (RTCIAnalyze item : analyzes) {
                // Each analyzer compares fixed strings, so matching itself calls no network and
                // changes no state.
                if (item.couldAnalyze(chat)) {
                    analyze = item;
                    break;
                }
            }
            if (analyze != null) {
                analyze.analyze(chat, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
