package cn.galvivo.adapter;

import android.widget.ImageView;

import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;

/**
 * What a post bar's feed row (PostItemView) asks of its screen: comment on the item, reply to one
 * of its comments, refresh it after a like, play what it holds, open its menu, and whether its
 * more button shows.
 */
public interface PostActionListener {
    void onCommentClicked(Object item);

    void onReplyClicked(Object item, Comment comment);

    void onItemClicked(Object item);

    void onPlayClicked(Object item);

    void setting(Object item);

    void updateMoreButton(ImageView imgMore, User user, AdUserInfo feed);
}
