// Stand-in for LiteAV's ITXLivePlayListener (com.tencent.rtmp): the player's event callbacks.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
