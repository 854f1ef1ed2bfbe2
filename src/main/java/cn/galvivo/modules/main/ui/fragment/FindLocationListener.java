package cn.galvivo.modules.main.ui.fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * The find page's location fix: kept by the page and its feed (the feed's reports carry it); one
 * fix is enough, so the client stops once it has one.
 */
class FindLocationListener implements BDLocationListener {
    private final FindFragmentV3 fragment;

    FindLocationListener(FindFragmentV3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        fragment.latitude = location.getLatitude();
        fragment.longitude = location.getLongitude();
        if (fragment.feedAdapter != null) {
            fragment.feedAdapter.setLatitude(fragment.latitude);
            fragment.feedAdapter.setLongitude(fragment.longitude);
        }
        fragment.locationClient.stop();
    }
}
