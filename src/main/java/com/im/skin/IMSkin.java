/*
 * Keeps one global light/dark flag and declares the skin sections subclasses supply; SkinUniversal
 * reads the flag on each call.
 */
package com.im.skin;

public abstract class IMSkin {

    private static boolean isLight = true;

    abstract public SkinAlbumView getSkinAlbumView();
    abstract public SkinMapView getSkinMapView();
    abstract public SkinRTCMeeting getSkinRTCMeeting();
    abstract public SkinChatActivity getSkinChatActivity();
    abstract public SkinGlobal getSkinGlobal();

    SkinUniversal universal = new SkinUniversal();
    public SkinUniversal getSkinUniversal() {
        return universal;
    }

    /**
     * Static write: calling it on any instance flips the mode for all; setDarkMode(true) makes
     * isLight() false.
     */
    public void setDarkMode(boolean isDark) {
        IMSkin.isLight = !isDark;
    }

    public static boolean isLight() {
        return IMSkin.isLight;
    }

}
