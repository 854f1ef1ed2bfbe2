/*
 * Backs a list view of notification messages: it holds the current message list, inflates and
 * fills one row layout chosen by the adapter-wide STYLE, and routes a row tap to the screen that
 * matches the message's kind. The owner supplies data through setMessages or clearMessages, picks
 * the layout with setStyle or setSource, and registers a load-more listener. getMessage is shared
 * by getItem and getView, so the list's own row binding is what fires the load-more callback near
 * the end of the list. onItemClick and NoteClickListener cast the context to Activity in several
 * branches, so the adapter must be built with an Activity.
 */
package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ui.activity.EditUserInfoActivity;
import cn.galvivo.ui.activity.AsistActivity;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import app.social.MentionSpan;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Kind names grouped for callers; each entry is the enum constant's name, because an enum's
     * default toString returns it. Together with the three arrays below, this covers every
     * MESSAGE_KIND except follow and drama.
     */
    public static String[] postKinds = new String[] {
            MESSAGE_KIND.post_join.toString(),
            MESSAGE_KIND.post_invite.toString(),
            MESSAGE_KIND.video_upload.toString(),
            MESSAGE_KIND.video_subject.toString(),
            MESSAGE_KIND.scene_upload.toString(),
            MESSAGE_KIND.post_approve.toString(),
            MESSAGE_KIND.post_apply.toString(),
            MESSAGE_KIND.post_admin.toString(),
            MESSAGE_KIND.post_top.toString(),
            MESSAGE_KIND.post_message.toString(),
    };

    public static String[] commentKinds = new String[] {
            MESSAGE_KIND.comment.toString(),
            MESSAGE_KIND.comment_album.toString(),
    };

    public static String[] likeKinds = new String[] {
            MESSAGE_KIND.like.toString(),
            MESSAGE_KIND.like_album.toString(),
    };

    public static String[] normalKinds = new String[] {
            MESSAGE_KIND.collection_subscribed.toString(),
            MESSAGE_KIND.scene.toString(),
            MESSAGE_KIND.text.toString(),
            MESSAGE_KIND.feedback.toString(),
            MESSAGE_KIND.forward_video.toString(),
            MESSAGE_KIND.forward_album.toString(),
            MESSAGE_KIND.publish_video.toString(),
            MESSAGE_KIND.share_video.toString(),
            MESSAGE_KIND.share_album.toString(),
            MESSAGE_KIND.collection_share.toString(),
            MESSAGE_KIND.video_voted.toString(),
            MESSAGE_KIND.album_voted.toString(),
            MESSAGE_KIND.vip_purchased.toString(),
            MESSAGE_KIND.live_invite.toString(),
            MESSAGE_KIND.daily_mark.toString(),
            MESSAGE_KIND.other.toString(),
    };

    /**
     * Positions that have already fired onLoadMore, so a row re-bound by scrolling back or a
     * refresh does not request the same page twice. The set is cleared whenever the list is
     * cleared or replaced, so a new list can fire again at the same trigger index.
     */
    private Set<Integer> triggeredPositions = new HashSet<>();
    /**
     * The adapter keeps the exact list handed to setMessages rather than a copy, and index lookups
     * assume it is not changed while a redraw is in progress.
     */
    private List<Message> messages = new ArrayList<>();
    private Context context;
    /**
     * Starts as normal and changes only through setSource or setStyle. That choice decides which
     * layout every row uses.
     */
    private STYLE style = STYLE.normal;
    /**
     * May stay null. getMessage checks for null before calling it, so a list without a listener
     * simply never asks for more.
     */
    private LoadMoreListener listener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /** Told, as a LoadMoreListener, to load the next page (PostMessageFragment). */
    public void setListener(final MessageAdapterListener listener) {
        // Adapts the single-method MessageAdapterListener to LoadMoreListener. It replaces any
        // listener set earlier, because only one field holds the callback.
        setListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.loadMoreMessages();
            }
        });
    }

    /** Where the messages come from (PostMessageFragment); a post bar's ("post") show as post messages. */
    public void setSource(String source) {
        // Any other source, including null, leaves the current style unchanged, so a style set
        // earlier by setStyle survives.
        if ("post".equals(source)) {
            this.style = STYLE.post_msg;
        }
    }

    /** Shows no messages until new ones are set (PostMessageFragment). */
    public void clearMessages() {
        // A fresh empty list is assigned instead of clearing the old one. A list handed in earlier
        // by setMessages is therefore not emptied under its owner.
        this.messages = new ArrayList<>();
        triggeredPositions.clear();
        super.notifyDataSetChanged();
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
        triggeredPositions.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Looks for a STYLE whose name matches the string exactly, case included. An empty or unknown
     * string leaves the style as it was.
     */
    public void setStyle(String style) {
        if (CollectionUtil.isNotEmpty(style)) {
            for (MessageAdapter.STYLE s : MessageAdapter.STYLE.values()) {
                if (s.toString().equals(style)) {
                    this.style = s;
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * getItem and getView both end up here, so either can fire load-more. It fires only when
     * position equals count minus five. With 20 messages that is position 15. With fewer than five
     * messages the target is negative, so it never fires.
     */
    public Message getMessage(int position) {
        // Ask for more data once, when the fifth-last item is reached
        if (!triggeredPositions.contains(position) && position == getCount() - 5) {
            // The position is recorded before calling the listener. A re-bind of row 15 while the
            // next page is loading therefore cannot ask again.
            triggeredPositions.add(position);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable across list replacement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Going through getMessage rather than messages.get is what ties the load-more trigger to
        // rows being drawn.
        Message message = getMessage(position);

        if (style == STYLE.normal) {
            return bindNormalView(convertView, message, parent);
        } else if (style == STYLE.comment_like) {
            return bindCommentLikeView(convertView, message, parent);
        } else if (style == STYLE.post) {
            return bindPostView(convertView, message, parent);
        } else if (style == STYLE.post_msg){
            return bindPostMsgView(convertView, message, parent);
        }

        return null;
    }

    /**
     * Post-message rows use the message_item4 layout. Recycled rows reuse the ViewHolder kept
     * under the tag_first key, so the findViewById lookups happen only once per inflated row.
     */
    private View bindPostMsgView(View convertView, Message message, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item4, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (HeadIconView) convertView.findViewById(R.id.icon);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Must be set on every bind, because a recycled row may still show the dot from an earlier
        // message.
        viewHolder.redPoint.setVisibility(message.getReaded() ? View.GONE : View.VISIBLE);

        // Without a user, the avatar and name are not touched, so they keep whatever the recycled
        // row last showed.
        if (message.getUser() != null){
            viewHolder.icon.bindUser(message.getUser().getIdInServer(), message.getUser().getIcon(), message.getUser().getVip());
            viewHolder.nickName.setText(message.getUser().getName());
        }
        viewHolder.content.setText(message.getContent());
        // The creation time is turned into display text by the ORM helper before it reaches the
        // row.
        viewHolder.time.setText(OrmliteUtils.getMySringTime(message.getCreateAt()));

        // Shows a placeholder drawable while the logo loads, or when there is no logo path.
        ImageLoader.display(viewHolder.logo, message.getLogoPath(), null, R.drawable.placeholder_100_100, false);

        return convertView;
    }

    /**
     * Post rows use the message_item3 layout. The row shows the logo, an operation line led by the
     * actor's name, and content text that can be tapped to open what the note points to.
     */
    private View bindPostView(View convertView, Message message, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item3, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.operation = (TextView) convertView.findViewById(R.id.operation);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        viewHolder.redPoint.setVisibility(message.getReaded() ? View.GONE : View.VISIBLE);

        ImageLoader.display(viewHolder.logo, message.getLogoPath(), null, R.drawable.placeholder_100_100, false);

        String userName = "";
        if (message.getUser() != null){
            userName = message.getUser().getName();
        }

        if (CollectionUtil.isNotEmpty(userName)) {
            // Builds the name followed by the operation text. For example, name "Ann" and
            // operation " joined" gives "Ann joined", and the span below covers characters 0 to 3.
            SpannableString spannableStringBuilder = new SpannableString(userName + message.getOperation());
            int length = userName.length();
            // Only the leading name carries the mention span, colored #61709f and tied to the
            // message's who-id. The cast requires the context to be an Activity.
            spannableStringBuilder.setSpan(new MentionSpan((Activity) context, message.getWhoId(), "#61709f"), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.operation.setText(spannableStringBuilder);
        } else {
            // If there is no user or the name is empty, the operation text is shown plain, with no
            // mention span.
            viewHolder.operation.setText(message.getOperation());
        }

        viewHolder.content.setText(message.getContent());
        // A new listener is attached on each bind, so a recycled content view always opens the
        // current message's note and not an older one.
        viewHolder.content.setOnClickListener(new NoteClickListener(message));

        return convertView;
    }

    /**
     * Comment and like rows use the message_item2 layout. The holder also looks up the like view,
     * and the row prefers the message's note over its content.
     */
    private View bindCommentLikeView(View convertView, Message message, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (HeadIconView) convertView.findViewById(R.id.icon);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.like = convertView.findViewById(R.id.like);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        viewHolder.redPoint.setVisibility(message.getReaded() ? View.GONE : View.VISIBLE);

        if (message.getUser() != null){
            viewHolder.icon.bindUser(message.getUser().getIdInServer(), message.getUser().getIcon(), message.getUser().getVip());
            viewHolder.nickName.setText(message.getUser().getName());
        }

        // Forced visible on each bind, so a recycled row never stays hidden.
        viewHolder.content.setVisibility(View.VISIBLE);
        String note = message.getNote();
        // A non-empty note wins. Otherwise the row falls back to the message content.
        if (CollectionUtil.isNotEmpty(note)) {
            viewHolder.content.setText(note);
        } else {
            viewHolder.content.setText(message.getContent());
        }
        viewHolder.time.setText(OrmliteUtils.getMySringTime(message.getCreateAt()));

        ImageLoader.display(viewHolder.logo, message.getLogoPath(), null, R.drawable.placeholder_100_100, false);

        return convertView;
    }

    /**
     * The default layout, message_item, shows only the avatar, name, content, time and unread dot.
     * There is no logo and no click target inside the row.
     */
    private View bindNormalView(View convertView, Message message, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (HeadIconView) convertView.findViewById(R.id.icon);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        viewHolder.redPoint.setVisibility(message.getReaded() ? View.GONE : View.VISIBLE);

        if (message.getUser() != null){
            viewHolder.icon.bindUser(message.getUser().getIdInServer(), message.getUser().getIcon(), message.getUser().getVip());
            viewHolder.nickName.setText(message.getUser().getName());
        }

        viewHolder.content.setText(message.getContent());
        viewHolder.time.setText(OrmliteUtils.getMySringTime(message.getCreateAt()));

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the list directly rather than through getMessage, so a tap never fires load-more.
        Message message = messages.get(position);
        // The message is marked read before the kind is checked. An unknown or empty kind still
        // clears the red dot on the redraw that notifyDataSetChanged triggers.
        message.setReaded(true);
        notifyDataSetChanged();
        if (CollectionUtil.isNotEmpty(message.getKind())) {
            MESSAGE_KIND kind;
            try {
                // valueOf needs an exact constant name. A kind string the enum does not know
                // throws, is logged, and the tap ends there.
                kind = MESSAGE_KIND.valueOf(message.getKind());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // text, daily_mark and other have no case here, so tapping them only marks them read.
            switch (kind) {
                case post_admin:
                case post_apply: {
                    // Admin and apply messages open the post's admin screen for the what-id. The
                    // kinds in the next group open the post itself.
                    new PostActionHelper(context).openPostAdmin(message.getWhatId());
                    break;
                }
                case post_top:
                case post_invite:
                case video_upload:
                case scene_upload:
                case post_approve:
                case post_message:
                case collection_subscribed:
                case collection_share:
                case video_subject: {
                    new PostActionHelper(context).openPost(message.getWhatId());
                    break;
                }
                case post_join: {
                    // 进入用户详情
                    if (message.getWhoId() != null) {
                        // Opens the acting user's detail screen, passing the who-id as the user_id
                        // extra. If there is no who-id, nothing opens.
                        Intent intent = new Intent(context, NewUserDetailActivity.class);
                        intent.putExtra("user_id", message.getWhoId());
                        context.startActivity(intent);
                    }
                    break;
                }
                case video_voted: //跳转到视头
                case scene:
                case drama:
                case publish_video:
                case share_video:
                case forward_video:
                case comment: {
                    // These kinds carry a video id in what-id, and the video is opened with the
                    // message place name as its origin.
                    new VideoActionHandler((Activity) context).openVideo(message.getWhatId(), ColorvPlace.message.name());
                    break;
                }
                case album_voted:
                case comment_album:
                case share_album:
                case forward_album: {
                    new VideoActionHandler((Activity) context).openAlbum(message.getWhatId(), ColorvPlace.message.name());
                    break;
                }
                case like: {
                    // 进入视头
                    // 进入用户详情
                    if (message.getWhatId() != null) {
                        // A like with a what-id opens that video. Only when what-id is null does
                        // it fall back to the liker's profile, and with neither id present nothing
                        // happens.
                        new VideoActionHandler((Activity) context).openVideo(message.getWhatId(), ColorvPlace.message.name());
                    } else if (message.getWhoId() != null) {
                        Intent intent = new Intent(context, NewUserDetailActivity.class);
                        intent.putExtra("user_id", message.getWhoId());
                        context.startActivity(intent);
                    }
                    break;
                }
                case like_album: {
                    // 进入视头列表
                    // 进入用户详情
                    if (message.getWhatId() != null) {
                        // Same rule as like, but opens an album instead of a video.
                        new VideoActionHandler((Activity) context).openAlbum(message.getWhatId(), ColorvPlace.message.name());
                    } else if (message.getWhoId() != null) {
                        Intent intent = new Intent(context, NewUserDetailActivity.class);
                        intent.putExtra("user_id", message.getWhoId());
                        context.startActivity(intent);
                    }
                    break;
                }
                case follow: {
                    // 进入用户详情
                    if (message.getWhoId() != null) {
                        Intent intent = new Intent(context, NewUserDetailActivity.class);
                        intent.putExtra("user_id", message.getWhoId());
                        context.startActivity(intent);
                    }
                    break;
                }
                case feedback: {
                    Intent intent = new Intent(context, AsistActivity.class);
                    context.startActivity(intent);
                    break;
                }
                case vip_purchased: {
                    Intent intent = new Intent(context, EditUserInfoActivity.class);
                    // Opens the profile editor for the signed-in user, whose id comes from
                    // ApiHandler, not from the message.
                    intent.putExtra("user_id", ApiHandler.getUserId());
                    context.startActivity(intent);
                    break;
                }
                case live_invite: {
                    LiveInviteHelper liveInviteHelper = new LiveInviteHelper(context);
                    // The what-id is taken as the live id. The second argument is always false
                    // from this adapter.
                    liveInviteHelper.openLive(message.getWhatId(), false);
                    break;
                }
            }
        }
    }

    /**
     * Handles taps on a post row's content. The message note is read as JSON that may carry a
     * video_id, an album_id, or both.
     */
    public class NoteClickListener implements View.OnClickListener {

        private Message message;

        public NoteClickListener(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // An empty note does nothing. A note that is not valid JSON is logged and also opens
            // nothing.
            String note = message.getNote();
            if (CollectionUtil.isNotEmpty(note)) {
                try {
                    JSONObject noteObj = new JSONObject(note);
                    // These checks are independent, so a note holding both keys opens the video
                    // first and then the album.
                    if (noteObj.has("video_id")) {
                        Integer videoId = OrmliteUtils.getInteger(noteObj, "video_id");
                        new VideoActionHandler((Activity) context).openVideo(videoId, ColorvPlace.message.name());
                    }
                    if (noteObj.has("album_id")) {
                        Integer albumId = OrmliteUtils.getInteger(noteObj, "album_id");
                        new VideoActionHandler((Activity) context).openAlbum(albumId, ColorvPlace.message.name());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each binder fills only the fields its layout has. For example, a normal-style holder leaves
     * logo, operation and like null, so code that reads a field must know which style made the
     * row.
     */
    public class ViewHolder {

        public HeadIconView icon;
        public TextView nickName;
        public TextView content;
        public View like;
        public TextView time;
        public View redPoint;
        public TextView operation;
        public ImageView logo;
    }

    /**
     * Called at most once per trigger position between list resets. It runs on whatever thread
     * binds the rows.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** PostMessageFragment's load-more listener. */
    public interface MessageAdapterListener {
        void loadMoreMessages();
    }

    /**
     * setStyle matches these names exactly, and getView has one binder for each constant.
     */
    public enum STYLE {
        normal,
        comment_like,
        post,
        post_msg
    }

    /**
     * Message kind strings are parsed with valueOf, so server kind values must match these
     * constant names exactly to be handled on tap.
     */
    public enum MESSAGE_KIND {

        // 用户相关
        follow,

        // 视频相关
        drama,
        like,
        like_album,
        comment,
        comment_album,

        // 合辑相关
        post_invite,
        post_join,
        video_upload,
        scene_upload,
        video_subject,
        post_approve,
        post_apply,
        post_admin,
        post_top,
        post_message,

        collection_subscribed,
        scene,
        text,
        feedback, //反馈消息
        forward_video, //转载视头
        forward_album, //转载合辑
        publish_video, //完成视头
        share_video, //分享视头
        share_album, //分享合辑
        collection_share,
        video_voted,
        album_voted,
        vip_purchased, //成为VIP
        live_invite,
        daily_mark,
        other, //未定义的消息类型
    }
}
