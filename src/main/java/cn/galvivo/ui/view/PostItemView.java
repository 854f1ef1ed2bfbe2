/*
 * Fills an inflated row from a PostItem and passes the row's taps to the PostActionListener given
 * at construction. The feed's kind (Slide, Statuse or Live) decides the text and the cover. The
 * click handlers read the item field when tapped, so bind can be called again for another item on
 * the same view. A like sends a request off the main thread and, on success, hands the item back
 * through onItemClicked so the screen can refresh it.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.adapter.PostActionListener;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.bean.PostItem;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;

/**
 * One row of a post bar's feed: the author, what the item holds (a work's cover and name, a
 * status's text and first photo, a live's name), its likes and comments. Tapping the cover plays
 * it, 赞 likes or unlikes it (then the screen refreshes the item), 评论 comments on it, a comment
 * replies to it, the more button opens the item's menu.
 */
public class PostItemView extends LinearLayout {
    private final PostActionListener listener;
    private final ImageView avatarView;
    private final TextView userView;
    private final ImageView moreView;
    private final TextView textView;
    private final ImageView coverView;
    private final TextView likeView;
    private final TextView commentView;
    private final LinearLayout commentsBox;
    /**
     * Null until the first bind; each tap handler reads it at the moment of the tap.
     */
    private PostItem item;

    public PostItemView(Context context, PostActionListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.view_post_item, this, true);
        avatarView = (ImageView) findViewById(R.id.post_item_avatar);
        userView = (TextView) findViewById(R.id.post_item_user);
        moreView = (ImageView) findViewById(R.id.post_item_more);
        textView = (TextView) findViewById(R.id.post_item_text);
        coverView = (ImageView) findViewById(R.id.post_item_cover);
        likeView = (TextView) findViewById(R.id.post_item_like);
        commentView = (TextView) findViewById(R.id.post_item_comment);
        commentsBox = (LinearLayout) findViewById(R.id.post_item_comments);
        // The handlers read the field, not a captured item, so after a rebind they act on the item
        // shown now.
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostItemView.this.listener.onPlayClicked(item);
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostItemView.this.listener.onCommentClicked(item);
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostItemView.this.listener.setting(item);
            }
        });
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
    }

    /** showMenu: whether the row may show its more button (the screen decides on the item). */
    public void bind(PostItem item, boolean showMenu) {
        this.item = item;
        User user = item.getUser();
        // Without a user the name is empty and no avatar is loaded.
        userView.setText(user != null ? user.getName() : "");
        if (user != null) {
            ImageLoader2.displayImage(avatarView, user.getIcon(), null, R.drawable.default_portrait, false);
        }
        AdUserInfo feed = item.getPostFeed();
        String text = "";
        String cover = null;
        // Only these three kinds are read; any other feed, null included, leaves the text empty
        // and the cover null.
        if (feed instanceof Slide) {
            text = ((Slide) feed).getName();
            cover = ((Slide) feed).getLogoPath();
        } else if (feed instanceof Statuse) {
            Statuse status = (Statuse) feed;
            text = status.getInfo();
            // A status uses its first photo as cover; with a null or empty photo list the cover
            // stays null.
            if (status.getPhotos() != null && !status.getPhotos().isEmpty()) {
                cover = status.getPhotos().get(0).photo_url;
            }
        } else if (feed instanceof Live) {
            text = ((Live) feed).getName();
            cover = ((Live) feed).getLogoPath();
        }
        textView.setText(text);
        // A work or live keeps the cover visible even when its logo path is null; a status shows
        // it only when it has a photo, e.g. a Statuse with no photos gives GONE.
        coverView.setVisibility(feed instanceof Slide || feed instanceof Live || cover != null ? VISIBLE : GONE);
        if (cover != null) {
            ImageLoader2.displayImage(coverView, cover, null, null, false);
        }
        // A null liked flag counts as not liked and a null count shows 0, so a liked item whose
        // count is null reads "已赞 0".
        likeView.setText((Boolean.TRUE.equals(item.getLiked()) ? "已赞 " : "赞 ") + count(item.getLikeCount()));
        commentView.setText("评论 " + count(item.getCommentCount()));
        // Cleared first because the same view is bound again; otherwise comment rows from earlier
        // items would pile up.
        commentsBox.removeAllViews();
        if (item.getComments() != null) {
            for (final Comment comment : item.getComments()) {
                TextView row = new TextView(getContext());
                row.setText(comment.getUserName() + ": " + comment.getContent());
                row.setPadding(0, 4, 0, 4);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment is captured per row, while the item is read from the field
                        // when tapped.
                        listener.onReplyClicked(PostItemView.this.item, comment);
                    }
                });
                commentsBox.addView(row);
            }
        }
        // The more button is handed to the listener only when the screen allows a menu and the
        // item has an author; otherwise it is hidden.
        if (showMenu && user != null) {
            listener.updateMoreButton(moreView, user, feed);
        } else {
            moreView.setVisibility(GONE);
        }
    }

    /**
     * Unboxes a count, treating null as 0.
     */
    private static int count(Integer value) {
        return value == null ? 0 : value;
    }

    private void like() {
        // Does nothing while no user is signed in.
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        // The item and the state to set are captured before the request, so a rebind while it runs
        // still reports the tapped item. A liked flag of null is sent as a like.
        final PostItem liked = item;
        final boolean like = !Boolean.TRUE.equals(liked.getLiked());
        // Uses the thread pool, so the request doesn't wait behind other AsyncTasks on the default
        // serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return PostApi.setItemLiked(PostApi.itemOprUrl, liked.getItemId(), like);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Only a successful request hands the item back for the screen to refresh; this
                // view never changes the label itself.
                if (done) {
                    listener.onItemClicked(liked);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
