package mvp;

/**
 * What a live_common BasePresenter is. BasePresenter implements it and declares nothing of it.
 */
public interface MvpPresenter {
}
