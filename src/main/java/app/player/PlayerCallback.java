/*
 * Callbacks a player uses for errors, readiness, progress, messages, completion and loading.
 */
package app.player;

public interface PlayerCallback {
    void onError();

    void onPrepared();

    void onProgress(float value);

    void onMessage(String message);

    void onCompletion();

    void onLoadingChanged(boolean isLoading);
}
