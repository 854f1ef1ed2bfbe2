/*
 * Shows an online video's detail screen on top of VideoDetailActivity: initViews finds the share,
 * reference-count and total-count views, and refreshViews paints the like state and counters from
 * slide. Liking or commenting needs a logged-in user; otherwise LoginActivity opens with request
 * code 1002, and a successful return calls refreshVideoInfo. refreshVideoInfo fetches fresh
 * counters on a background task, copies them into slide on the UI thread, then repaints and
 * notifies the optional callback. Subclasses supply onMainAction for the action button.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;

import com.baidu.mobstat.StatService;

/**
 * 在线视频详情抽象类
 */
public abstract class NetVideoActivity extends VideoDetailActivity {
    /**
     * Not looked up in initViews, yet refreshViews and onClick use them, so likeButton must be
     * assigned before refreshViews runs.
     */
    protected ImageView commentButton;
    protected ImageView likeButton;
    private TextView totalCountText;
    private TextView referenceCountText;
    protected View shareButton;

    @Override
    protected void initViews() {
        super.initViews();

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        referenceCountText = (TextView) findViewById(R.id.reference_nums);

        totalCountText = (TextView) findViewById(R.id.video_note_button);
        totalCountText.setOnClickListener(this);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        if (slide.getLiked()) {
            likeButton.setImageResource(R.drawable.video_detail_like_high);
        } else {
            likeButton.setImageResource(R.drawable.video_detail_like);
        }


        // Zero or negative counts show as empty text rather than "0".
        if (slide.getReferenceCount() > 0) {
            referenceCountText.setText(slide.getReferenceCount() + "");
        } else {
            referenceCountText.setText("");
        }

        // The sum is parenthesised so it is added before being joined to the label: reference 2,
        // fav 3, like 4, comments 1 give label + "10" rather than "2341".
        totalCountText.setText(MyApplication.getResString(R.string.shantingxiangqing_21) +
                (slide.getReferenceCount() + slide.getFavCount() + slide.getLikeCount() + slide.getCommentsCount()));
    }

    @Override
    public void onClick(View v) {
        // Parent click handling runs first for the views the base screen owns.
        super.onClick(v);
        if (v == shareButton) {
            getIntent().getStringExtra("catId");
        } else if (v == likeButton) {
            if (LoginChecker.isLoggedIn()) {
                String serverId = getIntent().getStringExtra("catId");
                actionHandler.likeVideo(slide, serverId);
            } else {
                startLoginActivity();
            }
        } else if (v == commentButton) {
            // The event is recorded before the login check, so taps from logged-out users are
            // counted too.
            StatService.onEvent(NetVideoActivity.this, "squre_video_comment", "");
            if (LoginChecker.isLoggedIn()) {
                actionHandler.commentVideo(slide.getIdInServer(), true);
            } else {
                startLoginActivity();
            }
        } else if (v == actionButton) {
            onMainAction();
        } else if (v == totalCountText) {
            Intent intent = new Intent(NetVideoActivity.this, VideoNoteActivity.class);
            intent.putExtra("video", slide);
            startActivity(intent);
        }
    }

    protected void startLoginActivity() {
        Intent intent = new Intent(NetVideoActivity.this, LoginActivity.class);
        // Request code 1002 is matched in onActivityResult to refresh once login succeeds.
        startActivityForResult(intent, 1002);
    }


    /**
     * Synchronized on the activity; a new progress dialog is created only when none is showing, so
     * overlapping refreshes reuse it.
     */
    protected synchronized void refreshVideoInfo(final boolean withFollow, final boolean withComments,
                                                 final boolean withLikers, final Callback callback) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.pull_to_refresh_label));
        }

        new AsyncTask() {
            private Video video;

            @Override
            protected Object doInBackground(Object[] params) {
                return requestVideoInfo((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyResult((Integer) o);
            }

            protected Integer requestVideoInfo(String... params) {
                // Runs on the AsyncTask worker thread; the result lands in the task's video field
                // for applyResult.
                video = LoginChecker.fetchVideo(slide.getIdInServer(), withFollow, withComments,
                                                                        withLikers, 1, 3);

                // 1 marks a fetched video and -1 a null result; applyResult only acts on 1.
                return video != null ? Integer.valueOf(1) : Integer.valueOf(-1);
            }

            protected void applyResult(Integer resultCode) {
                // Runs on the UI thread and dismisses the dialog for both outcomes; on -1 slide is
                // left untouched and callback is not called.
                AppUtil.safeDismiss(progressDialog);

                if (resultCode == 1) {
                    slide.setFollowState(video.getFollowState());
                    slide.setCommentsCount(video.getCommentsCount());
                    slide.setLikeCount(video.getLikeCount());
                    slide.setPlayCount(video.getPlayCount());
                    slide.setReferenceCount(video.getReferenceCount());
                    slide.setFavCount(video.getFavCount());
                    slide.setLiked(video.getLiked());
                    slide.setFaved(video.getFaved());

                    // Comments and likers are copied only when requested, so a refresh without
                    // them keeps the lists already on slide.
                    if (withComments) {
                        ((Video)slide).setComments(video.getComments());
                    }
                    if (withLikers) {
                        ((Video)slide).setLikers(video.getLikers());
                    }
                    refreshViews();
                    // 回调点赞、评论列表更新
                    if (callback != null) {
                        callback.onResult();
                    }

                }
            }

        }.execute(new String[0]);
    }

    @Override
    public void openAuthorPage() {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("userId", slide.getUserId());
        startActivity(intent);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // After login, comments and likers (not follow state) are reloaded so the like and
            // comment views match the signed-in user.
            this.refreshVideoInfo(false, true, true, null);
        }
    }

    @Override
    public String getSourceType() {
        return "net";
    }

    protected abstract void onMainAction();
}
