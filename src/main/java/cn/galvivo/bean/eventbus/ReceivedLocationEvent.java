package cn.galvivo.bean.eventbus;

import com.tencent.map.geolocation.TencentLocation;

/** Posted when the device's location arrives; the pages that sort by distance read it. */
public class ReceivedLocationEvent {
    public TencentLocation tMapLocation;

    public ReceivedLocationEvent(TencentLocation tMapLocation) {
        this.tMapLocation = tMapLocation;
    }
}
