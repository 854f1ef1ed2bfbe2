package cn.galvivo.handler;

/**
 * A studio's comments, as CommentActivity sends them.
 */
public class StudioCommentApi {

    /** Posts a comment on the studio studioId (a reply when replyId is not 0); true once the server kept it. */
    public static Boolean sendComment(Integer studioId, Integer replyId, String content) {
        String reply = replyId == null || replyId == 0 ? null : String.valueOf(replyId);
        return ApiHandler.postComment("studio", studioId, content, reply) != null;
    }
}
