package cn.galvivo.modules.main.ui.activity;

import androidx.fragment.app.Fragment;

import app.community.VideoInteractionPresenter;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentDetailFragment;
import cn.galvivo.modules.topic.adapter.NewCommentForVideoAdapter;
import cn.galvivo.ormlite.model.Slide;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What the work page's four comment pages
 * (VideoPlayWithCommentAdFragment,...AllFragment,...FolderFragment,...DetailFragment) read from
 * the page that stacks them: the work, its ids, its presenter and the page's stats and stack. Both
 * work pages that stack them, VideoPlayWithCommentActivity2 and its older form
 * VideoPlayWithCommentActivity_C, are one.
 */
public abstract class VideoCommentHostActivity extends BaseActivity implements
        NewCommentForVideoAdapter.CommentListener, VideoPlayWithCommentDetailFragment.CommentListener {
    public String dm_trace_id;
    public String dm_scene_id;
    public String dm_item_id;
    public Slide slide;
    public Integer slideId; // 视频ID
    public VideoInteractionPresenter videoPlayWithCommentPresenter;

    public abstract Fragment getCurrentShowFragment();

    public abstract String getVideoId();

    public abstract boolean needBuyVip(String title);

    public abstract CompositeDisposable getCompositeDisposables();

    public abstract void sendEvent(int eventId);

    public abstract void sendEvent1(int eventId);

    public abstract void sendEvent1WithComment(int eventId, String commentId);
}
