package app.chat;

/**
 * Told by ChatNoticeChecker.checkChatNotice whether the signed-in user's follow of the chat's other
 * user is still pending. No file holds this type; written from ChatDetailView, its caller.
 */
public interface FollowAlertCallback {
    void onResult(boolean pending);
}
