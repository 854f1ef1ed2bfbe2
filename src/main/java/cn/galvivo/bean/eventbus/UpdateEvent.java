package cn.galvivo.bean.eventbus;

/**
 * Asks the drafts page on screen to reload its list (DraftFragment.onMessageEvent). No file holds
 * this class, and no file posts it: written from its one subscriber, which reads no member.
 */
public class UpdateEvent {
}
