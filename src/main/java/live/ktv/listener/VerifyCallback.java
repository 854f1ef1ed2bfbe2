/*
 * Two-outcome callback: success carries one string, while failure carries nothing.
 */
package live.ktv.listener;

public interface VerifyCallback {
    void onSuccess(String any);
    void onFailure();
}
