// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a clip on a video track, with
// its rotation, reverse flag and the built-in effects placed on it. Each clip starts with its own base effect at fx
// index 0, so the effects callers place begin at index 1; describe() writes only the placed ones.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    private int extraRotation;
    private int panAndScan;
    private boolean playInReverse;
    private final NvsVideoFx baseFx = new NvsVideoFx("Clip Base");
    private final List<NvsVideoFx> fxList = new ArrayList<>();

    NvsVideoClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        super(track, filePath, fileDuration, trimIn, trimOut);
        fxList.add(baseFx);
    }

    public void setExtraVideoRotation(int rotation) {
        extraRotation = ((rotation % 4) + 4) % 4;
    }

    public int getExtraVideoRotation() {
        return extraRotation;
    }

    public void setPanAndScan(float pan, float scan) {
        panAndScan = (int) pan;
    }

    public void setPlayInReverse(boolean reverse) {
        playInReverse = reverse;
    }

    /** Returns null for a name the engine has no built-in effect for. */
    public NvsVideoFx insertBuiltinFx(String fxName, int fxIndex) {
        if (!NvsStreamingContext.BUILTIN_FX.contains(fxName)) {
            return null;
        }
        NvsVideoFx fx = new NvsVideoFx(fxName);
        fxList.add(Math.max(0, Math.min(fxIndex, fxList.size())), fx);
        return fx;
    }

    public boolean removeFx(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= fxList.size()) {
            return false;
        }
        fxList.remove(fxIndex);
        return true;
    }

    @Override
    String describe() {
        StringBuilder sb = new StringBuilder(super.describe()).append(" rotation=").append(extraRotation);
        if (playInReverse) {
            sb.append(" reverse");
        }
        for (NvsVideoFx fx : fxList) {
            if (fx != baseFx) {
                sb.append(" fx=").append(fx.getBuiltinVideoFxName());
            }
        }
        return sb.toString();
    }
}
