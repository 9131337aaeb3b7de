// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a fraction (frame rate, pixel aspect).
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
