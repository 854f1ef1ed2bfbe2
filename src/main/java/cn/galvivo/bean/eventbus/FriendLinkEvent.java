package cn.galvivo.bean.eventbus;

/**
 * Posted to close the friend-link landing page (FriendLinkActivity finishes on it).
 */
public class FriendLinkEvent {
}
