// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a timeline's picture size.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
