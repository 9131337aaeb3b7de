package com.solvivo.app.zalnelia.utils;

/**
 * The recorder's settings under the name its screens use; the values are DFSDKConstants'.
 */
public class Constants extends DFSDKConstants {
    /** The app tag this host hands to ZalneLiaManager (the same name as the default LICFILENAME). */
    public static final String DOUFANGAPP = "doufangapp";
}
