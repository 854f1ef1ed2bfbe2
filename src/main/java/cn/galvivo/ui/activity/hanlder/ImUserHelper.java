package cn.galvivo.ui.activity.hanlder;

/**
 * The app's user id of an IM account. An IM account is the user's id (ActivityHelper.getChatId),
 * some older ones with a "tapi_" prefix.
 */
public class ImUserHelper {

    /** The user id of the IM account, null when the account is not a user's. */
    public static Integer parseUserId(String imId) {
        try {
            return Integer.valueOf(imId.replace("tapi_", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
