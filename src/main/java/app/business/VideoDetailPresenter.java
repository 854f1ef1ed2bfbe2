/*
 * Presenter that loads the ads for a video detail screen from a VideoAdRepository and passes them
 * to a VideoAdView, showing a loading state until the first result arrives.
 */
package app.business;

import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;
import cn.galvivo.util.LogUtil;

import ads.AdSubscriber;
import ads.VideoAdSource;
import ads.VideoAdView;
import app.ad2.VideoAdRepository;
import app.base.mvp.BasePresenter2;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class VideoDetailPresenter extends BasePresenter2 implements AdSubscriber {
    public VideoAdView view;   //UI接口
    public VideoAdSource model;//Model接口

    /**
     * Builds its own VideoAdRepository, so the data source cannot be swapped through the
     * constructor.
     */
    public VideoDetailPresenter (VideoAdView v){
        view = v;
        model = new VideoAdRepository();
    }

    @Override
    public Disposable subscribeVideoAds(String uuid, String videoPath, int processBarHeight) {
        view.showLoading();
        return model.loadVideoDetailAds(uuid, videoPath, processBarHeight)
                .subscribeWith(new DisposableObserver<VideoDetailAdListEntity>() {
                    @Override
                    public void onNext(@NonNull VideoDetailAdListEntity videoDetailAdListEntity) {
                        LogUtil.debug("VideoDetailPresenter", "onNext " + videoDetailAdListEntity.list.size());
                        // Loading is hidden only after a successful result.
                        view.showAdList(videoDetailAdListEntity);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtil.debug("VideoDetailPresenter", "onError");
                        // On error the view receives null in place of an ad list, and hideLoading
                        // is not called on this path.
                        view.showAdList(null);
                        LogUtil.error(e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("VideoDetailPresenter", "onComplete ");
                    }
                });
    }
}
