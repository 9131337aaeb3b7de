// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a timeline's sound format.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
