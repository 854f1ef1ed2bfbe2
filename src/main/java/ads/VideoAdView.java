/*
 * View callbacks for the loading state and for delivering a loaded video-detail ad list.
 */
package ads;

import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;

public interface VideoAdView {
    void showLoading();
    void hideLoading();
    void showAdList(VideoDetailAdListEntity data);
}
