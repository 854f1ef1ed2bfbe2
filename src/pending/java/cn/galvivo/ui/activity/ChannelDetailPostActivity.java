/*
 * Shows the posts of one channel: initData reads the channel id from the launching intent and
 * mirrors it into channelCode, loadPosts fetches a page of that channel's posts and records the
 * channel name, and updateTitle puts that name in the top bar once one has arrived.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.bean.ChannelPostsResult;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailPostActivity extends PostListActivity {

    private Integer channelId;
    private TextView titleView;
    private String channelName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_channel_detail;
    }

    @Override
    protected void handleIntent(Intent i) {

    }

    @Override
    protected void updateTitle() {
        if (CollectionUtil.isNotEmpty(channelName)) {
            titleView.setText(channelName);
        }
    }

    @Override
    protected List<PostBar> loadPosts(String dateStr, Object postId, int pageSize) {
        List<PostBar> postList;
        // Pages by postId and pageSize through the channel API. A null result gives an empty list
        // rather than null. Each returned post gets the channel id, as a string, as its channel
        // code.
        ChannelPostsResult postResult = ApiHandler.getChannelPosts(channelId, postId, pageSize);
        if (postResult != null) {
            channelName = postResult.getName();
            postList = postResult.getPosts();
            for(PostBar post : postList) {
                post.setChannelCode(channelId.toString());
            }
        } else {
            postList = new ArrayList<PostBar>();
        }
        return postList;
    }

    @Override
    protected void initData() {
        // A missing extra gives channel id 0.
        channelId = getIntent().getIntExtra("channelId", 0);
        titleView = (TextView) findViewById(R.id.topBarTitleTv);
        channelCode = channelId.toString();
    }
}
