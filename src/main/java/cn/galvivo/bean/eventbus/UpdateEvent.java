package cn.galvivo.bean.eventbus;

/**
 * Asks the drafts page on screen to reload its list (DraftFragment.onMessageEvent).
 */
public class UpdateEvent {
}
