package cn.galvivo.bean.eventbus;

/**
 * A comment was made or removed somewhere; the lists that show comment counts hear it. No file
 * holds this class: written from its readers (TopicRankingActivity, the user and topic feeds),
 * which take no member of it.
 */
public class CommentEvent {
}
