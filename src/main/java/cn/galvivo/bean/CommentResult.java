package cn.galvivo.bean;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.ormlite.model.Comment;

/** One page of a work's comments as the server answered it. */
public class CommentResult {
    private List<Comment> comments = new ArrayList<>();

    public List<Comment> getComments() {
        return comments;
    }
}
