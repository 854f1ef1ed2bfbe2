// Stand-in for the Baidu location SDK's fix (com.baidu.location, not served): its position, location
// type (61 GPS, 161 network, others failures) and address.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private int locType;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
