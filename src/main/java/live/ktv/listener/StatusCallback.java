/*
 * Reports a numeric state, tip text and whether the user is a mic candidate.
 */
package live.ktv.listener;

public interface StatusCallback {
    void onStatus(int state, String tip, boolean isMicCandidate);
}
