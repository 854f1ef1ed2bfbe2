package cn.galvivo.modules.main.ui.activity;

import io.reactivex.observers.DisposableObserver;

/** The answer to VideoPlayWithCommentActivity_C's play record upload: nothing on the page follows it. */
class LoadCommentsObserver extends DisposableObserver<Object> {
    private final VideoPlayWithCommentActivity_C activity;

    LoadCommentsObserver(VideoPlayWithCommentActivity_C activity) {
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
