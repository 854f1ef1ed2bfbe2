/*
 * Shows the comment list for one Slide, passed as the serializable "slide" extra, and lets a
 * logged-in user post comments or replies. A VideoPlayCommentOutAdapter loads comments for the
 * slide's server id and is given the slide's user id as filterUserId. Text sent from
 * TextAndEmojiInputView goes to the adapter's sendComment. The adapter's CommentListener then
 * resets the input and redraws the list. The count label is updated from StoryCommentCountEvent
 * posts, so the activity stays registered on the EventBus from onCreate to onDestroy.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.story.model.event.StoryCommentCountEvent;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCommentDialogActivity extends BaseActivity implements View.OnClickListener {
    public Slide slide;
    public TextView openInputButton;
    public TextAndEmojiInputView inputView;
    public VideoPlayCommentOutAdapter commentAdapter;
    public RecyclerView commentList;
    public View closeButton;
    public TextView commentCountText;
    public ImageView backButton;

    /**
     * The Slide is stored as the "slide" extra and read back with getSerializableExtra in
     * onCreate.
     */
    public static void showActivity(Context context, Slide s) {
        Intent intent = new Intent(context, VideoCommentDialogActivity.class);
        intent.putExtra("slide", s);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(2131558840);
        slide = (Slide) getIntent().getSerializableExtra("slide");
        closeButton = findViewById(R.id.close_button);
        openInputButton = findViewById(R.id.call_comment_button);
        backButton = findViewById(R.id.iv_back);
        commentCountText = findViewById(R.id.tv_right);
        inputView = findViewById(R.id.call_comment_view);
        inputView.setTextAndEmojiInputCallback(new TextAndEmojiInputView.TextAndEmojiInputCallback() {
            @Override
            public void onSent(String message) {
                // The adapter decides whether this is a reply or a top-level comment, based on its
                // replyToCommentId field.
                commentAdapter.sendComment(message);
            }
        });

        closeButton.setOnClickListener(this);
        openInputButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        commentList = (RecyclerView) findViewById(R.id.recycler_view);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        // The adapter is keyed on the slide's server id, so the slide must already be loaded here.
        commentAdapter = new VideoPlayCommentOutAdapter(this, slide.getIdInServer(), true);
        commentAdapter.setCommentListener(new VideoPlayCommentOutAdapter.CommentListener() {
            @Override
            public void onCommentFinish(boolean isSuccess) {
                inputView.reset();
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStartComment() {
                if (AppUtil.afterLogin(activity))
                    showCommentInput();
            }
        });
        commentAdapter.filterUserId = slide.getUserId();
        commentList.setAdapter(commentAdapter);
        // The empty view is inflated against the list's parent for its layout params but not
        // attached, then registered with the adapter and switched off.
        View view = LayoutInflater.from(this).inflate(2131560793, (ViewGroup) commentList.getParent(), false);
        commentAdapter.setEmptyView(view, commentList);
        commentAdapter.setEmptyViewEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryCommentCountEvent event) {
        // A count of 12 shows as "(12)".
        commentCountText.setText("(" + event.allRepliesCount + ")");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            finish();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.call_comment_button) {
            // The input opens only for a logged-in user with a loaded slide, and only when it is
            // not already visible.
            if (AppUtil.afterLogin(this) && slide != null && inputView.getVisibility() != View.VISIBLE) {
                // a new top-level comment, not a reply
                commentAdapter.replyToCommentId = null;
                showCommentInput();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showCommentInput() {
        inputView.showInput();
    }
}
