/*
 * Renders a short list of comments, one styled text line per row, with the author's name, an
 * optional replied-to name and then the comment text. getView builds a SpannableString for each
 * row. It attaches a MentionSpan carrying the user id to each name and a CommentClickableSpan to
 * the comment text. Tapping the text first passes the checkLogin gate. For the user's own comment
 * it then offers reply or delete in a bottom dialog; for anyone else's it asks for a reply at
 * once. Either way the choice is passed to the FragmentState listener with the externally set
 * selectedComment and the tapped comment.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.TextWidthUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.social.MentionSpan;

import callback.FragmentState;

import popup.PopItem;

public class CommentListAdapter extends BaseAdapter {

    public Context context;
    public List<Comment> comments;
    public FragmentState listener;
    public Comment selectedComment;

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(FragmentState listener) {
        this.listener = listener;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void setSelectedComment(Comment selectedComment) {
        this.selectedComment = selectedComment;
    }

    // at most three comments are shown
    @Override
    public int getCount() {
        // A null list counts as empty, so getCount returns 0. Otherwise the count is the smaller
        // of size and 3: five comments give 3, two give 2.
        return comments != null ? (comments.size() > 3 ? 3 : comments.size()) : 0;
    }

    @Override
    public Comment getItem(int position) {
        // There is no bounds or null check here; the list view only asks for positions below
        // getCount, which is why a non-null list is needed whenever getCount is above zero.
        return comments.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row id is simply the position.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        View rowView = convertView;
        final Comment comment = getItem(position);

        // A new row inflates the layout and stores its holder as the view tag; a recycled row gets
        // that holder back from the tag, so only one findViewById is done per row.
        if (convertView == null) {
            holder = new CommentViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(2131559427, parent, false);
            holder.contentView = (TextView) rowView.findViewById(R.id.content);
            rowView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // Both names go through truncateByWidth with a limit of 16 before any offsets are
        // computed, so every span offset below counts the shortened strings, not the raw names.
        String userName = TextWidthUtil.truncateByWidth(comment.getUser().getName(), 16);
        SpannableString ss = null;
        int end = 0;
        if (comment.getReplyUser() != null) {
            String replyName = TextWidthUtil.truncateByWidth(comment.getReplyUser().getName(), 16);

            String contentText = userName + MyApplication.getToString(2131886250) + replyName + "：" + comment.getContent();
            ss = new SpannableString(contentText);

            int startName = userName.length();
            // This offset takes the string inserted between the two names to be exactly two
            // characters long. With userName "Ann" and replyName "Bo": startName 3, startReplyName
            // 5, end1 7.
            int startReplyName = startName + 2;
            int end1 = startReplyName + replyName.length();
            // Casting context to Activity requires the adapter to be built with an Activity; any
            // other Context throws ClassCastException here on the first bind.
            ss.setSpan(new MentionSpan((Activity) context, comment.getUser().getUserId()),
                    0, startName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The replied-to span runs one past the name to include the full-width colon. In the
            // "Ann"/"Bo" example it covers 5 to 8.
            ss.setSpan(new MentionSpan((Activity) context, comment.getReplyUser().getUserId()),
                    startReplyName, end1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // end is the full text length. With content "hi" it is 7 + 1 + 2 = 10, matching "Ann"
            // + 2 + "Bo" + "：" + "hi".
            end = end1 + 1 + comment.getContent().length();
        } else {

            String contentText = userName + "：" + comment.getContent();
            ss = new SpannableString(contentText);

            ss.setSpan(new MentionSpan((Activity) context, comment.getUser().getUserId()),
                    0, userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without a reply target the author span also takes in the colon. For "Ann：hi" the
            // span is 0 to 4 and end is 3 + 1 + 2 = 6.
            end = userName.length() + 1 + comment.getContent().length();
        }

        // the comment text itself opens the reply/delete actions
        ss.setSpan(new CommentClickableSpan(comment),
                end - comment.getContent().length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.contentView.setText(ss);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpans,
        // so neither the names nor the comment text would react.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        return rowView;
    }

    /**
     * Holds the comment whose text it covers, so a tap knows which comment to act on.
     */
    public class CommentClickableSpan extends ClickableSpan {

        public Comment comment;

        public CommentClickableSpan(Comment comment) {
            this.comment = comment;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // When the user is not logged in, checkLogin opens the login screen and nothing else
            // happens except the tracking call below.
            if (checkLogin()) {
                // The comment's author is compared with the current user id. A null author id is
                // treated as someone else's comment.
                if (comment.getUser().getUserId() != null
                        && comment.getUser().getUserId().equals(ServerHandler.getCurrentUserId())) {
                    List<PopItem> items = new ArrayList<>();
                    items.add(new PopItem("reply", "回复"));
                    items.add(new PopItem("delete", "删除"));
                    items.add(new PopItem("cancel", "取消"));

                    final BottomPopDialog dialog = new BottomPopDialog(context);
                    dialog.setItems(items);
                    dialog.setItemClickListener(new PopDialog.OnItemClickListener2() {
                        @Override
                        public void onItemClick(PopItem item1) {

                            // With no listener set, the dialog choice is dropped.
                            if (listener == null) {
                                return;
                            }

                            // "cancel" matches no case, so choosing it sends nothing to the
                            // listener.
                            switch (item1.getKey()) {
                                case "reply":
                                    listener.call("reply", selectedComment, comment);
                                    break;
                                case "delete":
                                    listener.call("delete", selectedComment, comment);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Other users' comments skip the dialog and go straight to a reply request.
                    if (listener != null) {
                        listener.call("reply", selectedComment, comment);
                    }
                }
            }
            // The click is reported to analytics whether or not the login check passed.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The comment text is drawn grey and without the default link underline, so it does
            // not look like a link.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#717171"));
        }
    }

    /**
     * Returns true only when a user is logged in; otherwise it launches the login activity and
     * returns false.
     */
    public boolean checkLogin() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, true, false);
            return false;
        }
        return true;
    }

    /**
     * Caches the row's TextView so recycled rows avoid another lookup.
     */
    public class CommentViewHolder {
        public TextView contentView;
    }
}
