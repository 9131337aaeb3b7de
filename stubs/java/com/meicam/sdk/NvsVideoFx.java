// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a built-in effect on one clip.
package com.meicam.sdk;

public class NvsVideoFx {
    private final String name;

    NvsVideoFx(String name) {
        this.name = name;
    }

    String getBuiltinVideoFxName() {
        return name;
    }
}
