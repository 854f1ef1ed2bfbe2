package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.util.FilePathUtil;

/**
 * The older work detail screen that the mine tab's lists open through its subclasses (MyLikeActivity:
 * SqureVideoDetailActivity, MyShareActivity: MyShareVideoDetailActivity). The work comes as the
 * "video" extra: its cover (a tap plays it on
 * VideoPlayWithCommentActivity), name, author (a tap opens the author's page), counts, and the
 * comments and likers it carries; the bar's buttons are the subclasses'.
 */
public abstract class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    protected Slide slide;
    protected Video video;
    /** The work, as MyLocalVideoDetailActivity names it. */
    protected Video currentVideo;
    protected Dialog progressDialog;
    protected VideoActionHandler actionHandler;
    protected PlayerView playerView;
    protected View actionButton;
    protected View moreButton;
    protected final InfoHelper videoInfoHelper = new InfoHelper();
    protected final InfoHelper infoHeader = videoInfoHelper;
    protected ToolBar toolBar;
    private View backButton;
    private ImageView authorIcon;
    private TextView authorName;
    private TextView nameText;
    private TextView countText;
    private TextView infoText;
    private LinearLayout commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (Video) getIntent().getSerializableExtra("video");
        if (video == null) {
            finish();
            return;
        }
        slide = currentVideo = video;
        setContentView(R.layout.activity_video_detail_old);
        actionHandler = new VideoActionHandler(this);
        actionHandler.setOnChanged(this::refreshViews);
        initViews();
        refreshViews();
    }

    protected void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        actionButton = moreButton = findViewById(R.id.btn_more);
        actionButton.setOnClickListener(this);
        toolBar = new ToolBar();
        playerView = new PlayerView((ImageView) findViewById(R.id.video_cover));
        authorIcon = findViewById(R.id.author_icon);
        authorIcon.setOnClickListener(this);
        authorName = findViewById(R.id.author_name);
        authorName.setOnClickListener(this);
        nameText = findViewById(R.id.video_name);
        countText = findViewById(R.id.video_counts);
        infoText = findViewById(R.id.video_info);
        commentList = findViewById(R.id.comment_list);
    }

    /** Shows the work as it is now: name, author, counts, and the comments it carries. */
    protected void refreshViews() {
        nameText.setText(slide.getName());
        countText.setText(getString(R.string.video_detail_old_counts, count(slide.getPlayCount()),
                count(slide.getLikeCount()), count(slide.getCommentsCount())));
        updateAuthorView();
        commentList.removeAllViews();
        List<Comment> comments = slide.getComments();
        if (comments != null) {
            for (Comment comment : comments) {
                TextView row = new TextView(this);
                row.setText(comment.getUserName() + ": " + comment.getContent());
                row.setPadding(0, 8, 0, 8);
                commentList.addView(row);
            }
        }
    }

    private static int count(Integer n) {
        return n == null ? 0 : n;
    }

    protected void updateAuthorView() {
        authorName.setText(slide.getUserName());
        String icon = slide.getUserIconUrl() != null ? slide.getUserIconUrl() : slide.getUserIcon();
        ImageLoader.loadImage(this, FilePathUtil.resolvePath(icon), 0, authorIcon);
    }

    /** The line under the author that tells when the work was made or shared. */
    protected TextView getInfoView() {
        return infoText;
    }

    protected TextView getHeaderInfo() {
        return infoText;
    }

    /** The work's video: its file when it is on the device, else its address on the server. */
    protected String getVideoUrl() {
        if ("net".equals(getSourceType()) || slide.getMp4Path() == null) {
            return slide.getMp4Url() != null ? slide.getMp4Url() : FilePathUtil.resolvePath(slide.getMp4Path());
        }
        return slide.getMp4Path();
    }

    /**
     * Saves the work's video to the device's downloads (VideoActionHandler.export). hd asks for
     * the high-definition file; the server keeps one file per work, so both save that one.
     */
    protected void exportVideo(boolean hd) {
        actionHandler.export(slide, false);
    }

    /** "net" for a work on the server, "local" for one on the device. */
    public String getSourceType() {
        return "local";
    }

    /** Where the work is shown from ("local" for the device's works); the play page keeps it as the work's category. */
    public String getPageType() {
        return null;
    }

    /** Closes the keyboard a comment input may have opened. */
    public void resetInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** Opens the author's page; a work made on the device and not yet shared has no author id. */
    public void openAuthorPage() {
        if (slide.getUserId() != null) {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("userId", slide.getUserId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == authorIcon || v == authorName) {
            openAuthorPage();
        } else if (v == playerView.cover) {
            if (getPageType() != null) {
                video.setCatId(getPageType());
            }
            Intent intent = new Intent(this, VideoPlayWithCommentActivity.class);
            intent.putExtra("video", video);
            startActivity(intent);
        }
    }

    /** Fills the info line: when the work was shared, and its description. */
    public class InfoHelper {
        public void bind(TextView view, Date date, Slide slide) {
            String when = date == null ? "" : getString(R.string.video_detail_old_shared_at,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date));
            String desc = slide.getDesc() == null ? "" : slide.getDesc();
            view.setText(desc.isEmpty() ? when : when + "  " + desc);
        }
    }

    /**
     * The bottom bar: a work on the server gets share (and the subclasses' comment and like); a
     * work on the device (local mode) gets edit and share instead.
     */
    public class ToolBar {
        public void setLocalMode(boolean local) {
            findViewById(R.id.net_tools).setVisibility(local ? View.GONE : View.VISIBLE);
            findViewById(R.id.local_tools).setVisibility(local ? View.VISIBLE : View.GONE);
        }
    }

    /** The cover of the work; a tap plays it on the work's page. */
    public class PlayerView {
        final ImageView cover;

        PlayerView(ImageView cover) {
            this.cover = cover;
            cover.setOnClickListener(VideoDetailActivity.this);
        }

        public void prepare(String url, String coverPath, Slide slide) {
            String logo = coverPath != null ? coverPath : slide.getLogoPath();
            ImageLoader.loadImage(VideoDetailActivity.this, FilePathUtil.resolvePath(logo), 0, cover);
        }
    }
}
