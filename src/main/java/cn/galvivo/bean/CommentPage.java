package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.ormlite.model.Comment;

/**
 * One page of a target's comments: the hot ones (first page only) and the latest ones.
 */
public class CommentPage {
    private List<Comment> hotComments;
    private List<Comment> latestComments;

    public List<Comment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<Comment> hotComments) {
        this.hotComments = hotComments;
    }

    public List<Comment> getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(List<Comment> latestComments) {
        this.latestComments = latestComments;
    }
}
