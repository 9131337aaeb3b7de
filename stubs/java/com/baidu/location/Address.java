// Stand-in for Baidu location SDK (com.baidu.location): the address of a fix (Android's Geocoder fills it when it can).
package com.baidu.location;

public class Address {
    public String address;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
}
