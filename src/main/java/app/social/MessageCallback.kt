/*
 * Callback contract that hands a single message string to its implementer.
 */
package app.social

public interface MessageCallback {
    public abstract fun onResult(message: String)
}
