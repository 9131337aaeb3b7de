// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves: only the members the IM video views call.
package com.pili.pldroid.player;

/** A playback control bar that a PLVideoTextureView drives (see IMMediaController). */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void hide();

    boolean isShowing();

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }
}
