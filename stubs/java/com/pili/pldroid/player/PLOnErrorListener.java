// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves: only the members the IM video views call.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int ERROR_CODE_UNKNOWN = -1;
    int ERROR_CODE_PLAYER_NOT_OPENED = -2;
    int ERROR_CODE_SEEK_FAILED = -4;
    int ERROR_CODE_IO_ERROR = -5;

    boolean onError(int errorCode);
}
