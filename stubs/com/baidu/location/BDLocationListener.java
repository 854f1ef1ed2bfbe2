// Stand-in for the Baidu location SDK's listener (com.baidu.location, not served).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
