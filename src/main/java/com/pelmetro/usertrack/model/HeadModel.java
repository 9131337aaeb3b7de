/*
 * Holds only public String fields with no methods, constructor logic or validation. Every value
 * starts null and callers set fields directly. Nothing here checks a format or ties one field to
 * another.
 */
package com.pelmetro.usertrack.model;

/**
 * Device and user description sent as the "head" of each upload.
 */
public class HeadModel {
    public String appname;
    public String carrier;
    public String company;
    public String model;
    public String networktype;
    public String osversion;
    public String useragent;
    public String userid;
    public String username;
    public String version;
    public String mac;
    public String android_id;
    public String serial_number;
    public String uniquePsuedoID;
    public String unique_deviceID;
    public String buildversion;
    public String fixState;
    public String udID;
    public String oaID;
    public String vaID;
    public String aaID;
    public String imei;
}
