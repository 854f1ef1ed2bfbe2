package mvp;

/**
 * What a live_common BasePresenter is. No file holds it: BasePresenter implements it and declares
 * nothing of it.
 */
public interface MvpPresenter {
}
