// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves.
// It carries no media: it keeps the engine's state (parameters, video, capturer, renderers, mute and
// speaker flags) and does the channel signalling against the stand-in server's media-channel commands
// (/nrtc/join, /nrtc/members, /nrtc/leave; address from the system property nrtc.server, default
// http://127.0.0.1:8080). joinChannel answers with onJoinedChannel + onCallEstablished, and other users
// joining or leaving the same channel give onUserJoined / onUserLeft. Callbacks run on the main thread.
package com.netease.nrtc.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.sdk.video.CameraCapturer;
import com.netease.nrtc.video.render.IVideoRender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NRtc {
    /** Returned by calls that the engine's state does not allow. */
    public static final int ERR_INVALID_STATE = -1;
    /** Returned for missing or wrong arguments. */
    public static final int ERR_INVALID_PARAM = -2;
    /** onError event for a channel join the server refused or could not be reached for. */
    public static final int EVENT_JOIN_FAILED = 1;

    private static final long POLL_MS = 250;

    private final NRtcCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final NRtcParameters parameters = new NRtcParameters();
    private final Map<Long, IVideoRender> remoteRenders = new HashMap<>();
    private final Set<Long> others = new HashSet<>();
    private IVideoRender localRender;
    private CameraCapturer capturer;
    private int channelProfile;
    private int videoQualityStrategy;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speaker;
    private boolean disposed;
    private String channel;
    private long uid;
    private ScheduledFuture<?> poll;

    private NRtc(NRtcCallback callback) {
        this.callback = callback;
    }

    public static NRtc create(Context context, String appKey, NRtcCallback callback) {
        if (context == null || appKey == null || appKey.isEmpty() || callback == null) {
            throw new IllegalArgumentException("NRtc: context, app key and callback are required");
        }
        return new NRtc(callback);
    }

    /** The permissions a call needs that the app does not hold yet. */
    public static List<String> checkPermission(Context context) {
        List<String> missed = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missed.add(p);
            }
        }
        return missed;
    }

    public synchronized void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public synchronized void setParameters(NRtcParameters params) {
        parameters.values.putAll(params.values);
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public synchronized void setVideoQualityStrategy(int strategy) {
        videoQualityStrategy = strategy;
    }

    public synchronized void setupVideoCapturer(CameraCapturer capturer) {
        this.capturer = capturer;
    }

    public synchronized int startVideoPreview() {
        if (!videoEnabled || capturer == null) {
            return ERR_INVALID_STATE;
        }
        previewing = true;
        post(new Runnable() {
            @Override
            public void run() {
                // Success is reported without opening any camera, whereas the real engine starts
                // the capturer first and reports how that went.
                callback.onVideoCapturerStarted(true);
            }
        });
        return 0;
    }

    public synchronized int stopVideoPreview() {
        if (!previewing) {
            return ERR_INVALID_STATE;
        }
        previewing = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVideoCapturerStopped();
            }
        });
        return 0;
    }

    public synchronized int setupLocalVideoRenderer(IVideoRender render, int scalingType, boolean mirror) {
        // The view is only stored and scalingType and mirror are ignored, so nothing is ever drawn
        // into it, whereas the real engine renders the local camera into this view with that
        // scaling and mirroring.
        localRender = render;
        return 0;
    }

    public synchronized int setupRemoteVideoRenderer(IVideoRender render, long uid, int scalingType, boolean mirror) {
        if (render == null) {
            remoteRenders.remove(uid);
        } else {
            // Remote views are likewise kept per uid, and dropped when that user leaves, but never
            // drawn into, unlike the real engine, which renders that user's stream there.
            remoteRenders.put(uid, render);
        }
        return 0;
    }

    public synchronized void muteLocalAudioStream(boolean mute) {
        // Like muteLocalVideoStream and setSpeaker below, this only records a flag that nothing
        // reads, whereas the real engine stops sending local audio or video and switches playback
        // to the loudspeaker.
        audioMuted = mute;
    }

    public synchronized void muteLocalVideoStream(boolean mute) {
        videoMuted = mute;
    }

    public synchronized void setSpeaker(boolean on) {
        speaker = on;
    }

    /**
     * Joins channelName as uid with the token the app server issued. 0 means the request is under
     * way; the result comes as onJoinedChannel + onCallEstablished, or onError(EVENT_JOIN_FAILED, code).
     */
    public synchronized int joinChannel(final String token, final String channelName, final long uid) {
        if (disposed || channel != null) {
            return ERR_INVALID_STATE;
        }
        if (token == null || token.isEmpty() || channelName == null || channelName.isEmpty() || uid <= 0) {
            return ERR_INVALID_PARAM;
        }
        this.channel = channelName;
        this.uid = uid;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                join(token, channelName, uid);
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return ERR_INVALID_STATE;
        }
        final String left = channel;
        final long me = uid;
        channel = null;
        if (poll != null) {
            poll.cancel(false);
            poll = null;
        }
        others.clear();
        remoteRenders.clear();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get("/nrtc/leave?channel=" + enc(left) + "&uid=" + me);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // This SessionStats carries no figures, unlike the real engine's
                        // statistics for the ended session.
                        callback.onLeftChannel(new SessionStats());
                    }
                });
            }
        });
        return 0;
    }

    /** Releases the engine; a channel still joined is left first. */
    public synchronized void dispose() {
        if (disposed) {
            return;
        }
        if (channel != null) {
            leaveChannel();
        }
        disposed = true;
        worker.shutdown();
    }

    private void join(String token, String channelName, final long me) {
        int code;
        JSONArray members = null;
        try {
            JSONObject answer = new JSONObject(get("/nrtc/join?channel=" + enc(channelName) + "&uid=" + me
                    + "&token=" + enc(token)));
            code = answer.optInt("code", 500);
            members = answer.optJSONArray("members");
        } catch (Exception e) {
            e.printStackTrace();
            code = 408;
        }
        synchronized (this) {
            if (!channelName.equals(channel)) {
                return;
            }
            if (code != 200) {
                channel = null;
                final int error = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(EVENT_JOIN_FAILED, error);
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // The joining uid is passed where the callback declares a channel id, and no
                    // recording files or elapsed time are given.
                    callback.onJoinedChannel(me, null, null, 0);
                    callback.onCallEstablished();
                }
            });
            update(channelName, members);
            poll = worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    pollMembers();
                }
            }, POLL_MS, POLL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void pollMembers() {
        String current;
        synchronized (this) {
            current = channel;
        }
        if (current == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject(get("/nrtc/members?channel=" + enc(current)));
            if (answer.optInt("code") == 200) {
                synchronized (this) {
                    update(current, answer.optJSONArray("members"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Compares the channel's users with the last known ones and reports who came and went. */
    private void update(String channelName, JSONArray members) {
        if (!channelName.equals(channel)) {
            return;
        }
        Set<Long> now = new HashSet<>();
        for (int i = 0; members != null && i < members.length(); i++) {
            long other = members.optLong(i);
            if (other != uid) {
                now.add(other);
            }
        }
        for (final Long joined : now) {
            if (!others.contains(joined)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserJoined(joined);
                    }
                });
            }
        }
        for (final Long left : others) {
            if (!now.contains(left)) {
                remoteRenders.remove(left);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserLeft(left, new RtcStats(), 0);
                    }
                });
            }
        }
        others.clear();
        others.addAll(now);
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String get(String pathAndQuery) throws Exception {
        String base = System.getProperty("nrtc.server", "http://127.0.0.1:8080");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
