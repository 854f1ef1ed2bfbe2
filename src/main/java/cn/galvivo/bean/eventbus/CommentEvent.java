package cn.galvivo.bean.eventbus;

/**
 * A comment was made or removed somewhere; the lists that show comment counts hear it.
 */
public class CommentEvent {
}
