package mvp;

/**
 * The views the live_common presenters drive (CooperateInfoView, LiveChannelView...) extend it and
 * add their callbacks.
 */
public interface BaseView<T> extends MvpView<T> {
}
