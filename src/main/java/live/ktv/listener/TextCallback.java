/*
 * Single-method callback that returns one result string to its implementer.
 */
package live.ktv.listener;

public interface TextCallback {
    void onResult(String message);
}
