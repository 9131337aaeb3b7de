// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves: only the members the IM video views call.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
