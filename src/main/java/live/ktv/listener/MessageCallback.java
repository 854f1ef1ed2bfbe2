/*
 * Single-method callback that hands one message string to its implementer.
 */
package live.ktv.listener;

public interface MessageCallback {
    void onMessage(String message);
}
