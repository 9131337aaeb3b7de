// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a width and a height.
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
