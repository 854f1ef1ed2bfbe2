/*
 * Sends a follow or unfollow request off the main thread and reports the outcome through
 * FollowCallback on the main thread. toggleFollow builds a one-item stream whose map step reads
 * the current live host id from LiveUserInfoCache and calls ServerApi, then switches threads
 * through RxSchedulers. The subscription handle is kept in a field so dispose can cancel the
 * request in flight.
 */
package app.community;

import presenter.BasePresenter2;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.net.ServerApi;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class FollowManager extends BasePresenter2 {

    /**
     * Holds only the most recent subscription; each toggleFollow call overwrites it, so dispose
     * cancels just the last request.
     */
    public Disposable disposable;

    public void toggleFollow(final String userId, final String targetId, final int unfollowFlag, final int source, final FollowCallback callback) {
        Observable.just(0).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Stays empty when no live session parameters are cached, so the request then
                // carries an empty host id.
                String presenterId = "";
                if (LiveUserInfoCache.INSTANCE.getLiveParam() != null) {
                    presenterId = LiveUserInfoCache.INSTANCE.getLiveParam().getHost_id();
                }
                int follow;
                try {
                    // unfollowFlag 0 selects "follow"; every other value, such as 1, selects
                    // "unfollow".
                    follow = ServerApi.changeUserFollow(targetId, unfollowFlag == 0 ? "follow" : "unfollow", userId, presenterId, source);

                } catch (Exception e) {
                    LogUtil.e(e);
                    // -1 marks failure; onNext turns it into onFailure, so a server result of -1
                    // is reported as failure too.
                    follow = -1;
                }
                return follow;
            }
        }).compose(RxSchedulers.INSTANCE.<Integer>ioToMainTransformer())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer value) {
                        if (callback != null) {
                            if (value == -1) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess(value);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface FollowCallback {
        void onSuccess(Integer flag);
        void onFailure();
    }

    /**
     * Exceptions from dispose are logged and not thrown, including the one raised when no request
     * has started and disposable is still null.
     */
    public void dispose() {
        try {
            disposable.dispose();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
