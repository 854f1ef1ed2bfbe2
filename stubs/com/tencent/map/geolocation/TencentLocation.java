// Stand-in for the Tencent location SDK's TencentLocation (com.tencent.map.geolocation, not in the
// registries here): a located position; no location is ever made here.
package com.tencent.map.geolocation;

public interface TencentLocation {
    /** The SDK's error code of a successful location. */
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();
}
