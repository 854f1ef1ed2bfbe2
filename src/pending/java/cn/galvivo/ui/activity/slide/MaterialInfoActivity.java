/*
 * Displays one special, identified by the item_id extra, as a grid of materials under a 16:9 cover
 * header, and lets the user preview each material's video in an inline player. loadSpecial fetches
 * the special on a background task: page 0 fills the header, and every page appends its materials
 * to the shared materials list behind the grid. Later pages are requested from
 * onScrollStateChanged once the grid is scrolled to its end. Taps go through one onClick: views
 * carrying an Integer tag open the inline preview for the material at that index, while untagged
 * views dispatch on their id to share, like, full-screen play, favorite, use and close actions.
 * backPressCount counts previews, so leaving after enough of them offers the template list instead
 * of simply finishing.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.galvivo.R;
import cn.galvivo.adapter.MaterialAdapter;
import cn.galvivo.adapter.TagAdapter;
import cn.galvivo.bean.material.Special;
import cn.galvivo.callback.ActionListener;
import cn.galvivo.consts.AppConfig;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.SpecialHandler;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.LandscapeVideoPlayActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.SearchMaterialActivity;
import cn.galvivo.ui.activity.ShareActivity;
import cn.galvivo.ui.activity.hanlder.ActivityResultHandler;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.ProgressView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.ToastUtil;

import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialInfoActivity extends Activity
        implements MediaPlayer.OnCompletionListener, View.OnClickListener,
        Animation.AnimationListener, AbsListView.OnScrollListener {

    /**
     * Sends like requests; its listener refreshes the like count view when a like succeeds.
     */
    private ActivityResultHandler likeHelper;
    /**
     * Fetches a material's Conf inside the preview task started from onClick.
     */
    private MaterialDownloader confHandler;
    /**
     * Main-thread handler used to hide the preview cover one second after the video is prepared.
     */
    private Handler handler = new Handler();

    private FrameLayout coverFrame;
    private ImageView logoView;
    private ImageView playButton;
    private ProgressView downloadProgress;
    private ImageView backNavButton;
    private TextView likeCountView;
    private ImageView shareButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView favButton;
    private ImageView useButton;
    private GridViewWithHeaderAndFooter materialGrid;
    private LinearLayout playerContainer;
    private FrameLayout playerFrame;
    private ImageView videoCover;
    private VideoView videoView;
    private ProgressView videoProgress;
    private ImageView closeButton;
    private ImageView closePlayerButton;
    private ImageView hintView;
    private TwoWayGridView tagGrid;
    /**
     * Tag strings of the currently previewed material, shared with tagAdapter; each preview clears
     * and refills it.
     */
    private List<String> tags;

    private MaterialAdapter materialAdapter;
    private TagAdapter tagAdapter;
    /**
     * Index into materials of the last previewed item; the favorite button acts on this entry.
     */
    private int clickedIndex;
    /**
     * Preview limit from AppConfig; once backPressCount reaches it, back and close show the exit
     * dialog instead of finishing.
     */
    private int maxBackCount;
    /**
     * Number of material previews opened, incremented on each Integer-tagged click.
     */
    private int backPressCount;
    /**
     * Last special returned by a load; null until a load succeeds, so share, like and play do
     * nothing before then.
     */
    private Special special;
    /**
     * Backing list of materialAdapter; loads append to it, and its size is the page argument for
     * the next load.
     */
    private List<Material> materials;
    /**
     * Taken from the item_id extra; 0, which is also the default when the extra is absent,
     * finishes the activity.
     */
    private Integer specialId;
    /**
     * Updated in onScroll: true while the last grid item is visible.
     */
    private boolean atBottom;
    private int pageSize = 10;
    /**
     * Set in onScrollStateChanged and cleared when a load finishes, whether or not it returned a
     * special.
     */
    private boolean loading = false;
    private Animation pulseAnimation;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_info);

        maxBackCount = AppConfig.getInstance().getPreviewLimit();
        confHandler = new MaterialDownloader();
        likeHelper = new ActivityResultHandler(this);
        likeHelper.setListener(new ActionListener() {
            @Override
            public void onSuccess() {
                // Reads the count and liked state from the special's video again; the selected
                // state is what a later like click checks to refuse a second like.
                likeCountView.setText(special.getVideo().getLikeCount() + "");
                likeCountView.setSelected(special.getVideo().getLiked());
                Toast.makeText(getApplicationContext(),
                        getString(R.string.like_video_ok), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {

            }
        });

        specialId = (getIntent().getIntExtra("item_id", 0));
        if (specialId == 0) {
            // finish() does not return from onCreate, so return here to skip the load and view
            // setup below for id 0.
            this.finish();
            return;
        }
        // Started before the views below are found; its onPostExecute runs on the main thread only
        // after onCreate returns, so the header views are set by then.
        loadSpecial(0, pageSize);

        pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        View header = LayoutInflater.from(this)
                .inflate(R.layout.header_material_video_cover, null);
        coverFrame = (FrameLayout) header.findViewById(R.id.cover_frame);
        ViewGroup.LayoutParams frameLayoutParams = coverFrame.getLayoutParams();
        // The cover header is full screen width at 16:9; e.g. a 1080 px wide screen gives 1080 * 9
        // / 16.0 = 607.5, truncated to 607 px height.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        frameLayoutParams.width = screenWidth;
        double v = screenWidth * 9 / 16.0;
        frameLayoutParams.height = (int) v;
        coverFrame.setLayoutParams(frameLayoutParams);
        // add header start
        logoView = (ImageView) header.findViewById(R.id.logo_view);
        playButton = (ImageView) header.findViewById(R.id.play_button);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(this);
        downloadProgress = (ProgressView) header.findViewById(R.id.download_progress);
        backNavButton = (ImageView) header.findViewById(R.id.back_button);
        backNavButton.setOnClickListener(this);
        likeCountView = (TextView) header.findViewById(R.id.like_count_view);
        likeCountView.setOnClickListener(this);
        shareButton = (ImageView) header.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        titleView = (TextView) header.findViewById(R.id.title_view);
        subtitleView = (TextView) header.findViewById(R.id.subtitle_view);

        favButton = (ImageView) findViewById(R.id.fab_button);
        favButton.setOnClickListener(this);
        useButton = (ImageView) findViewById(R.id.use_button);
        useButton.setOnClickListener(this);

        materialGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.material_grid_view);
        // The cover header scrolls as part of the material grid.
        materialGrid.addHeaderView(header);
        materialGrid.setOnScrollListener(this);
        materials = new ArrayList<>();
        // The adapter holds this same list, so materials appended in loadSpecial appear after
        // notifyDataSetChanged.
        materialAdapter = new MaterialAdapter(materials, this);
        materialAdapter.setClickListener(this);
        materialGrid.setAdapter(materialAdapter);

        playerContainer = (LinearLayout) findViewById(R.id.player_container);
        playerFrame = (FrameLayout) findViewById(R.id.player_frame);
        // The player frame reuses the header cover's width and height so the preview has the same
        // 16:9 size.
        playerFrame.setLayoutParams(frameLayoutParams);
        videoCover = (ImageView) findViewById(R.id.cover_view);
        // Match-parent params pinned to all four parent edges so the VideoView fills the player
        // frame.
        RelativeLayout.LayoutParams layoutParams2 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setLayoutParams(layoutParams2);
        videoView.setOnCompletionListener(this);
        videoProgress = (ProgressView) findViewById(R.id.video_progress);
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        closePlayerButton = (ImageView) findViewById(R.id.close_player);
        closePlayerButton.setOnClickListener(this);
        hintView = (ImageView) findViewById(R.id.hint_view);

        tagGrid = (TwoWayGridView) findViewById(R.id.tag_grid_view);
        tags = new ArrayList<>();
        tagAdapter = new TagAdapter(this, tags);
        // Tag cells carry their index as an Integer tag; a click opens a material search for that
        // tag string, stopping and hiding any running preview first.
        tagAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof Integer) {
                    int index = ((Integer) tag).intValue();
                    Intent intent = new Intent(getApplicationContext(), SearchMaterialActivity.class);
                    intent.putExtra("tag", tags.get(index));
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        playerContainer.setVisibility(View.GONE);
                    }
                    startActivity(intent);
                }
            }
        });
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * Fetches one page of the special off the main thread and merges it into the screen. Only page
     * 0 shows and dismisses the progress dialog and fills the header. Every non-null result
     * replaces the special field, and a non-empty materials page is appended and the grid
     * refreshed; an empty page only shows a toast that there is no more data. A null result
     * changes nothing except clearing loading.
     */
    private void loadSpecial(final int page, final int pageSize) {
        new AsyncTask<Integer, Void, Special>() {
            @Override
            protected void onPreExecute() {
                if (page == 0) {
                    progressDialog = AppUtil.showProgressDialog(
                            MaterialInfoActivity.this,
                            getString(R.string.loading_data));
                }
            }

            @Override
            protected Special doInBackground(Integer... s) {
                Special result = null;
                // specialId is the only argument passed to execute.
                if (s[0] != null) {
                    Integer item_id = s[0];
                    // The result is kept local here and stored in the activity field on the main
                    // thread in onPostExecute, only when it is not null.
                    result = SpecialHandler.getSpecial(item_id,
                            page, pageSize);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Special special) {
                // Cleared first so the next scroll to the bottom can request again even if this
                // load returned nothing.
                loading = false;
                if (page == 0) {
                    AppUtil.safeDismiss(progressDialog);
                }
                if (special != null) {
                    MaterialInfoActivity.this.special = special;
                    // The header text and the progress dialog belong only to the first page.
                    if (page == 0) {
                        titleView.setText(special.getName());
                        // Subtitle joins the contributor and the material count between localized
                        // fragments.
                        subtitleView.setText(getString(R.string.from) + " " + special.getContributor()
                                + "-" + getString(R.string.has) + special.getMaterialCount()
                                + getString(R.string.material));
                        likeCountView.setText(special.getVideo().getLikeCount() + "");
                        likeCountView.setSelected(special.getVideo().getLiked());

                        ImageLoader2.load(logoView, special.getLogoPath(),
                                special.getLogoEtag(), R.drawable.image_default, false);
                    }

                    List<Material> materialList = special.getMaterials();
                    if (materialList.size() > 0) {
                        materials.addAll(materialList);
                        materialAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MaterialInfoActivity.this, "没有更多数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(specialId);
    }

    @Override
    protected void onPause() {
        // Any preview is stopped and the player hidden whenever the activity pauses, including
        // when it opens the search, share or login screens.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        playerContainer.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Handles every click registered with this activity. A non-null tag first stops a running
     * preview; if that tag is an Integer, it is the index into materials of a grid cell, which
     * opens the slide-down preview, loads the cover, fetches the video configuration in the
     * background and refills the tag grid. A null tag falls through to the switch on the view id
     * for header, player and bottom buttons.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
                playerContainer.setVisibility(View.GONE);
            }
            if (tag instanceof Integer) {
                // Each preview counts toward the limit that makes leaving show the exit dialog.
                backPressCount++;
                clickedIndex = ((Integer) tag).intValue();
                playerContainer.setVisibility(View.VISIBLE);
                videoCover.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.VISIBLE);
                // Favorite state starts cleared for each preview; only a successful add in
                // toggleFavorite sets it.
                favButton.setSelected(false);

                Animation animation =
                        AnimationUtils.loadAnimation(this, R.anim.push_down_in);
                // This listener shows and pulses the hint once the slide-in ends.
                animation.setAnimationListener(this);
                playerContainer.startAnimation(animation);
                if (materials != null) {
                    final Material material = materials.get(clickedIndex);
                    ImageLoader2.load(videoCover, material.getLogoPath(),
                            material.getLogoEtag(), R.drawable.image_default, false);
                    // The Conf is loaded off the main thread, and its back video path, relative to
                    // PathConsts.ROOT_DIR, becomes the preview source. A null Conf shows a
                    // download-failed toast and leaves the cover and progress visible.
                    new AsyncTask<Material, Void, Conf>() {
                        @Override
                        protected Conf doInBackground(Material... m) {
                            Material material = m[0];
                            if (material != null) {
                                return confHandler.loadConf(material);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Conf conf) {
                            if (conf != null) {
                                Normal conf_normal = (Normal) conf;
                                String videoPath =
                                        conf_normal.getBack().getVideo().getPath();
                                videoView.setVideoPath(PathConsts.ROOT_DIR + videoPath);
                                // Plays only if the player is still open, since the user may have
                                // closed it while the Conf was loading.
                                if (playerContainer.getVisibility() == View.VISIBLE) {
                                    videoView.start();
                                }
                                videoView.requestFocus();
                                // Once the video is prepared, the cover and progress are hidden
                                // after a one second delay.
                                videoView.setOnPreparedListener(
                                        new MediaPlayer.OnPreparedListener() {
                                            public void onPrepared(MediaPlayer mp) {
                                                handler.postDelayed(
                                                        new Runnable() {
                                                            public void run() {
                                                                videoProgress.setVisibility(View.GONE);
                                                                videoCover.setVisibility(View.GONE);
                                                            }
                                                        }, 1000L);
                                            }
                                        });
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.download_failed), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }.execute(material);

                    // Tags arrive as a bracketed, quoted, comma-separated string; e.g. ["a","b"]
                    // becomes a,b and splits into two tags. An empty [] yields one empty-string
                    // tag, because splitting an empty string returns a single element.
                    String tag2 = material.getTags();
                    String[] split = tag2.replace("\"", "").replace("[", "").replace("]", "")
                            .split(",");
                    tags.clear();
                    for (int i = 0; i < split.length; i++) {
                        tags.add(split[i]);
                    }
                    tagAdapter.notifyDataSetChanged();
                }
            }
        } else {
            switch (view.getId()) {
                // Share and like need a loaded special; without a login they open LoginActivity
                // with request code 1002 instead.
                case R.id.share_button:
                    if (special != null) {
                        if (LoginChecker.isLogin()) {
                            Intent intent = new Intent(this, ShareActivity.class);

                            intent.putExtra("data", special.getVideo());
                            intent.putExtra("place", "special");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivityForResult(intent, 1002);
                        }
                    }
                    break;
                case R.id.like_count_view:
                    if (special != null) {
                        if (LoginChecker.isLogin()) {
                            // A selected like view means the video is already liked, so a second
                            // tap only shows a note.
                            if (!likeCountView.isSelected()) {
                                if (special.getVideo() != null) {
                                    likeHelper.like(special.getVideo(), "special");
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.dislike_note),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivityForResult(intent, 1002);
                        }
                    }
                    break;
                // Opens the special's own video full screen. HLS videos are passed by path for
                // streaming; otherwise the local copy under ROOT_DIR is played if it exists, or it
                // is downloaded first while the progress is shown. The play button is hidden on
                // tap and shown again once the player screen is started or the download fails.
                case R.id.play_button:
                    playButton.setVisibility(View.GONE);
                    final Intent intent = new Intent(this, LandscapeVideoPlayActivity.class);

                    if (special != null) {
                        Video video = special.getVideo();
                        if (video == null)
                            break;
                        video.setCatId("special");
                        final String mp4Path = video.getMp4Path();
                        final String mp4Etag = video.getMp4Etag();

                        if (video.getHls()) {
                            intent.putExtra("videoPath", mp4Path);
                            intent.putExtra("videoEtag", mp4Etag);
                            intent.putExtra("catId", video.getCatId());
                            intent.putExtra("place", "hunjian");
                            intent.putExtra("slideId", video.getIdInServer());
                            intent.putExtra("show_btn_un_full_screen", false);
                            intent.putExtra("hls", true);
                            playButton.setVisibility(View.VISIBLE);

                            startActivity(intent);
                        } else {

                            File file = new File(PathConsts.ROOT_DIR + mp4Path);
                            if (file.exists()) {
                                intent.putExtra("videoPath", mp4Path);
                                intent.putExtra("videoEtag", mp4Etag);
                                intent.putExtra("show_btn_un_full_screen", false);
                                intent.putExtra("catId", video.getCatId());
                                intent.putExtra("place", "hunjian");
                                intent.putExtra("slideId", video.getIdInServer());
                                playButton.setVisibility(View.VISIBLE);
                                startActivity(intent);
                            } else {
                                downloadProgress.setVisibility(View.VISIBLE);
                                new AsyncTask<String, Void, Integer>() {
                                    @Override
                                    protected Integer doInBackground(String... key) {
                                        String StringKey = key[0];
                                        if (StringKey != null) {
                                            // Downloads to the same ROOT_DIR-relative path the
                                            // exists check looked at, so a later tap plays the
                                            // local file.
                                            int status = CloudAdapter.INSTANCE.downloadObject(StringKey, PathConsts.ROOT_DIR + StringKey);
                                            return status;
                                        }
                                        return 0;
                                    }

                                    @Override
                                    protected void onPostExecute(Integer integer) {
                                        // downloadObject status 1 means success. A null key
                                        // returns 0, which counts as failure. On failure the
                                        // progress is hidden and the play button shown again.
                                        if (integer == 1) {
                                            downloadProgress.setVisibility(View.GONE);
                                            intent.putExtra("videoPath", mp4Path);
                                            intent.putExtra("videoEtag", mp4Etag);
                                            intent.putExtra("show_btn_un_full_screen", false);
                                            playButton.setVisibility(View.VISIBLE);
                                            startActivity(intent);
                                        } else {
                                            downloadProgress.setVisibility(View.GONE);
                                            playButton.setVisibility(View.VISIBLE);
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.download_failed),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute(mp4Path);
                            }
                        }
                    }
                    break;
                // Slides the player out and stops the hint pulse, the same steps onCompletion
                // takes.
                case R.id.close_player:
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    Animation animation2 =
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                    playerContainer.startAnimation(animation2);
                    playerContainer.setVisibility(View.GONE);
                    hintView.clearAnimation();
                    hintView.setVisibility(View.GONE);
                    break;
                case R.id.close_button:
                case R.id.back_button:
                    // Before the preview limit is reached, back simply finishes; at or past it,
                    // the exit dialog offers the template list.
                    if (backPressCount >= maxBackCount) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                    break;
                case R.id.fab_button:
                    // Acts on the last previewed material, storing it in MaterialDao before the
                    // server-side toggle.
                    if (LoginChecker.isLogin()) {
                        MaterialDao.getInstance().createOrUpdate(materials.get(clickedIndex));
                        toggleFavorite(materials.get(clickedIndex));
                    } else {
                        Intent intent2 = new Intent(this, LoginActivity.class);
                        playerContainer.setVisibility(View.GONE);
                        startActivityForResult(intent2, 1002);
                    }
                    break;
                // Stops and hides the preview, then passes the whole material list to the template
                // list.
                case R.id.use_button:
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    playerContainer.setVisibility(View.GONE);
                    openTemplateList();
                    break;
            }
        }
    }

    /**
     * Called when a preview finishes playing: slides the player out and clears the pulsing hint,
     * as the close button does.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Animation animation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
        playerContainer.startAnimation(animation);
        playerContainer.setVisibility(View.GONE);
        hintView.clearAnimation();
        hintView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the loaded materials and the special's name, logo and audio to TemplateListActivity.
     * It reads special, so it relies on a load having succeeded. The material list goes in as a
     * Serializable extra.
     */
    private void openTemplateList() {
        videoView.stopPlayback();
        Intent intent = new Intent(this, TemplateListActivity.class);
        Serializable serializable = (Serializable) materials;
        intent.putExtra("gridList", serializable);
        intent.putExtra("name", special.getName());
        intent.putExtra("logo_path", special.getLogoPath());
        intent.putExtra("logo_etag", special.getLogoEtag());
        intent.putExtra("audio", special.getAudio());
        startActivity(intent);
    }

    /**
     * Animation callbacks are attached only to the preview slide-in in onClick; the hint stays
     * hidden while that animation runs.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        hintView.setVisibility(View.GONE);
    }

    /**
     * Shows the hint and starts the shared pulse animation when the slide-in ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        hintView.setVisibility(View.VISIBLE);
        hintView.startAnimation(pulseAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Back behaves like the back and close buttons; the method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount >= maxBackCount) {
                showExitDialog();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Confirm opens the template list; cancel finishes the activity.
     */
    private void showExitDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(getString(R.string.back_web));
        confirmDialog.setMessageText(getString(R.string.create_same_style));
        confirmDialog.setConfirmText(getString(R.string.confirm));
        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                openTemplateList();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        confirmDialog.show();
    }


    /**
     * Flips the server-side favorite of a material in the background. The faved flag, read before
     * the task starts, picks cancel or add. The task returns -1 when the call fails, 0 after a
     * cancel and 1 after an add, and only 0 and 1 update the material and the favorite button.
     */
    private void toggleFavorite(final Material material) {
        final boolean faved = material.getFaved();
        (new AsyncTask<String, Void, Integer>() {

            int result;

            @Override
            protected Integer doInBackground(String... params) {

                if (faved) {
                    boolean b = LoginChecker.cancelFavorite(
                            material.getIdInServer(), "special");
                    result = b ? 0 : -1;
                } else {
                    boolean b = LoginChecker.addFavorite(
                            material.getIdInServer(), "special");
                    result = b ? 1 : -1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                if (status == -1) {
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.network_anomaly));
                } else if (status == 0) {
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.cancel_fav));
                    material.setFaved(false);
                    favButton.setSelected(false);
                } else if (status == 1) {
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.have_favicon));
                    material.setFaved(true);
                    favButton.setSelected(true);
                }
            }
        }).execute();
    }

    /**
     * Requests the next page when scrolling stops at the end of the grid and no load is in flight;
     * the page argument is the number of materials already loaded, e.g. 10 after a first full
     * page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading) {
            loading = true;
            loadSpecial(materials.size(), pageSize);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item is visible; e.g. first visible 20 plus 5 visible equals a total
        // of 25.
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }
}
