package cn.galvivo.modules.main.ui.activity;

import io.reactivex.observers.DisposableObserver;

/** The answer to VideoPlayWithCommentActivity_B's play record upload: nothing on the page follows it. */
class WatchRecordSubscriber extends DisposableObserver<Object> {
    private final VideoPlayWithCommentActivity_B activity;

    WatchRecordSubscriber(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
