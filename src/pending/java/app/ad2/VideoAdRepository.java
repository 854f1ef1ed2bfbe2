package app.ad2;

import ads.VideoAdSource;
import api.ApiClient;
import app.network.RxSchedulerTransformer;
import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;

import io.reactivex.Observable;

/**
 * 播放详情页广告的数据访问层实现。
 */
public class VideoAdRepository implements VideoAdSource {

    @Override
    public Observable<VideoDetailAdListEntity> loadVideoDetailAds(String categoryCode, String sectionCode, int limit) {
        // Emits the API response for the given category, section and limit, with threading set by
        // RxSchedulerTransformer.
        return ApiClient.getInstance().getOrCreateApiService().getVideoDetailAds(categoryCode, sectionCode, limit).compose(new RxSchedulerTransformer<>());
    }
}
