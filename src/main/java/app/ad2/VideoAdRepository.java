package app.ad2;

import ads.VideoAdSource;
import api.ApiClient;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;

import io.reactivex.Observable;

/**
 * 播放详情页广告的数据访问层实现。
 */
public class VideoAdRepository implements VideoAdSource {

    @Override
    public Observable<VideoDetailAdListEntity> loadVideoDetailAds(String categoryCode, String sectionCode, int limit) {
        // Emits the API response's data for the given video, seq and length, with threading set by
        // ResponseTransformer.
        return ApiClient.getInstance().getOrCreateApiService().getAdRecommendRx(categoryCode, sectionCode, limit).compose(new ResponseTransformer<>());
    }
}
