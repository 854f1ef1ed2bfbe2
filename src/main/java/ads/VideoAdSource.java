/*
 * Supplies video-detail ads for an ad place, screen and limit as an Observable.
 */
package ads;

import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;

import io.reactivex.Observable;

public interface VideoAdSource {
    Observable<VideoDetailAdListEntity> loadVideoDetailAds(String adPlaceId, String screen, int limit);
}
