package runtime;

/**
 * What a callback of the chat answers (nothing: its callers return null), as the chat list's
 * user-tap callback (ChatAdapter.userClickCallback) is typed.
 */
public final class CallbackResult {
    private CallbackResult() {
    }
}
