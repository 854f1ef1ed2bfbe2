package app.im.chat;

/**
 * What the server said about the signed-in user's chatting: a message to show instead of sending
 * (showMessage, empty when the user may send) and whether a phone must be bound first
 * (needBindPhone 1). No file holds this class; written with the members the build's callers read
 * (SendRedBagActivity); its check (checkChatNotice) is made by the newer chat screen, which waits.
 */
public class ChatNoticeChecker {
    public static String showMessage;
    public static int needBindPhone;
}
