package app.chat;

/**
 * Told by ChatNoticeChecker.checkChatNotice whether the signed-in user's follow of the chat's other
 * user is still pending.
 */
public interface FollowAlertCallback {
    void onResult(boolean pending);
}
