/*
 * Header with four message entries, for comments, likes, follows and notifications, each with a
 * count badge. Tapping an entry opens MessageListActivity with that entry's type string.
 * updateCounts fills the badges from a MessageCount, but only while ServerHandler reports a
 * logged-in user; otherwise it hides all four. initView runs from the constructor and binds the
 * item and badge views that both methods rely on.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MessageCount;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.MessageListActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MessageHeaderView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View commentItem;
    private TextView commentCount;
    private View likeItem;
    private TextView likeCount;
    private View followItem;
    private TextView followCount;
    private View notificationItem;
    private TextView notificationCount;

    /**
     * Only a Context constructor exists, so this view is built in code rather than inflated from
     * XML.
     */
    public MessageHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // Inflated with attachToRoot true, so rootView is this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_message_home_header, this, true);
        commentItem = rootView.findViewById(R.id.comment_item);
        commentItem.setOnClickListener(this);
        commentCount = (TextView) rootView.findViewById(R.id.comment_count);

        likeItem = rootView.findViewById(R.id.like_item);
        likeItem.setOnClickListener(this);
        likeCount = (TextView) rootView.findViewById(R.id.like_count);

        followItem = rootView.findViewById(R.id.follow_item);
        followItem.setOnClickListener(this);
        followCount = (TextView) rootView.findViewById(R.id.follow_count);

        notificationItem = rootView.findViewById(R.id.notification_item);
        notificationItem.setOnClickListener(this);
        notificationCount = (TextView) rootView.findViewById(R.id.notification_count);

    }

    /**
     * Hides the badge for zero or negative counts and otherwise shows the number, capped from 100
     * up: 7 shows 7, 150 shows 99+.
     */
    public final void setBadgeCount(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(VISIBLE);
            String num = String.valueOf(count);
            if (count > 99) {
                num = "99+";
            }
            textView.setText(num);
        } else {
            textView.setVisibility(GONE);
        }
    }

    /**
     * 设置消息数量
     */
    public void updateCounts(MessageCount messageCount) {
        // A null count leaves the badges as they were.
        if (messageCount == null) {
            return;
        }
        // Logged-out users see no badges, even if the counts are non-zero.
        if (ServerHandler.isLoggedIn()) {
            setBadgeCount(commentCount, messageCount.comment_count);
            setBadgeCount(likeCount, messageCount.like_count);
            setBadgeCount(followCount, messageCount.new_fans_count);
            setBadgeCount(notificationCount, messageCount.notification_count);
        } else {
            commentCount.setVisibility(GONE);
            likeCount.setVisibility(GONE);
            followCount.setVisibility(GONE);
            notificationCount.setVisibility(GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Matched by view identity rather than id; the string passed selects which list the
        // activity shows.
        if (v == commentItem) {
            MessageListActivity.showActivity(context, "comment");
        } else if (v == likeItem) {
            MessageListActivity.showActivity(context, "like");
        } else if (v == followItem) {
            MessageListActivity.showActivity(context, "follow");
        } else if (v == notificationItem) {
            MessageListActivity.showActivity(context, "notification");
        }
        // Tracks every click, including clicks that match no entry.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
