package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.ormlite.model.Comment;

/**
 * One page of a target's comments: the hot ones (first page only) and the latest ones. No file
 * holds this bean; written from the post bar's discussion tab.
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
