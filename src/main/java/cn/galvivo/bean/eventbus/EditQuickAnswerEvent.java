package cn.galvivo.bean.eventbus;

/**
 * Posted after the stored quick replies change, so the comment input reloads them.
 */
public class EditQuickAnswerEvent {
}
