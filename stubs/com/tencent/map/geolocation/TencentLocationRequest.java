// Stand-in for the Tencent location SDK's TencentLocationRequest (com.tencent.map.geolocation, not in
// the registries here): holds the settings a request is made with.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    /** The SDK's request level for a position with its administrative area (nation, province, city, district). */
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private int requestLevel;
    private long interval;
    private boolean allowGps;
    private boolean gpsFirst;
    private boolean allowCache;
    private boolean allowDirection;
    private int locMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGps) {
        this.allowGps = allowGps;
        return this;
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
        return this;
    }

    public TencentLocationRequest setLocMode(int locMode) {
        this.locMode = locMode;
        return this;
    }
}
