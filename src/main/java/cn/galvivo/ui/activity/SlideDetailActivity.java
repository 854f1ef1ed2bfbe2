package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.util.FilePathUtil;

/**
 * The older detail screen of an album (or another slide) that the mine tab's 我的分享 opens through
 * its subclasses (ShareAlbumDetailActivity over AlbumDetailActivity). loadData() takes the slide
 * from the intent; the screen shows its cover (a tap plays it on
 * VideoPlayWithCommentActivity), name, owner line and counts; the bar's buttons are the
 * subclasses'.
 */
public abstract class SlideDetailActivity<T extends Slide> extends BaseActivity implements View.OnClickListener {
    protected T slide;
    /** The slide, as ShareAlbumDetailActivity names it. */
    protected T album;
    protected Dialog progressDialog;
    protected View moreButton;
    /** The main action of the bar (编辑); a subclass may turn it off. */
    protected View actionView;
    protected final Header albumHeader = new Header();
    private View backButton;
    private ImageView cover;
    private TextView nameText;
    private TextView countText;
    private TextView ownerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadData()) {
            finish();
            return;
        }
        album = slide;
        setContentView(R.layout.activity_video_detail_old);
        initViews();
        setupViews();
    }

    /** Takes the slide from the intent into slide; false when there is none. */
    protected abstract boolean loadData();

    protected void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        cover = findViewById(R.id.video_cover);
        cover.getLayoutParams().width = getItemWidth();
        cover.setOnClickListener(this);
        nameText = findViewById(R.id.video_name);
        countText = findViewById(R.id.video_counts);
        ownerText = findViewById(R.id.video_info);
        actionView = findViewById(R.id.tool_red_btn);
        findViewById(R.id.net_tools).setVisibility(View.GONE);
        findViewById(R.id.local_tools).setVisibility(View.VISIBLE);
        findViewById(R.id.author_name).setVisibility(View.GONE);
        findViewById(R.id.author_icon).setVisibility(View.GONE);
    }

    /** Shows the slide: cover, name and counts. */
    protected void setupViews() {
        ImageLoader.loadImage(this, FilePathUtil.resolvePath(slide.getLogoPath()), 0, cover);
        nameText.setText(slide.getName());
        countText.setText(getString(R.string.video_detail_old_counts, count(slide.getPlayCount()),
                count(slide.getLikeCount()), count(slide.getCommentsCount())));
    }

    private static int count(Integer n) {
        return n == null ? 0 : n;
    }

    /** The width of the cover, in pixels. */
    protected int getItemWidth() {
        return cover.getLayoutParams().width;
    }

    /** The line that tells whose the slide is and when it was shared. */
    protected TextView getOwner() {
        return ownerText;
    }

    /** "share" for a shared album; the play page keeps it as the slide's category. */
    public String getAlbumType() {
        return null;
    }

    /** Asks before the slide is deleted (ShareAlbumDetailActivity's dialog); no caller asks for it. */
    protected void showDeleteDialog() {
    }

    /** Saves the slide's video to the device's downloads (VideoActionHandler.export); hd as in VideoDetailActivity. */
    protected void exportAlbum(boolean hd) {
        new VideoActionHandler(this).export(slide, false);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == cover) {
            if (getAlbumType() != null) {
                slide.setCatId(getAlbumType());
            }
            Intent intent = new Intent(this, VideoPlayWithCommentActivity.class);
            intent.putExtra("video", slide);
            startActivity(intent);
        }
    }

    /** Fills the owner line: when the slide was shared, and its description. */
    public class Header {
        public void bind(TextView view, Date date, Slide slide) {
            String when = date == null ? "" : getString(R.string.video_detail_old_shared_at,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date));
            String desc = slide.getDesc() == null ? "" : slide.getDesc();
            view.setText(desc.isEmpty() ? when : when + "  " + desc);
        }
    }
}
