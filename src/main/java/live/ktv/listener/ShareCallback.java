/*
 * Single callback carrying a user id, room id and phone-info JSON string.
 */
package live.ktv.listener;

public interface ShareCallback {
    void onShare(String userId, String roomId, String phoneInfoJson);
}
