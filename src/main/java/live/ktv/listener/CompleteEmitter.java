package live.ktv.listener;

/**
 * Called once a release or other asynchronous step has finished.
 */
public interface CompleteEmitter {
    void onComplete();
}
