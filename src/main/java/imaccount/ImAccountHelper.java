package imaccount;

/**
 * The IM account of an app user. A user's IM account is the user's id (as ActivityHelper.getChatId
 * gives it for the chats).
 */
public class ImAccountHelper {

    public static String getImUserId(String userId) {
        return userId;
    }
}
