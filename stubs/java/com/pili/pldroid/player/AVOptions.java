// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves: only the members the IM video views call.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Player options by name ("mediacodec", "timeout", "live-streaming", ...); android.media.MediaPlayer takes none of them, so they are only kept. */
public class AVOptions {
    private final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public int getInteger(String key, int def) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : def;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
