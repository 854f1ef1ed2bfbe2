/*
 * Shows one material category: a header with up to two specials, a grid of materials that grows
 * page by page as the user scrolls, and a panel that slides in to preview a material's video.
 * onCreate checks the category extras, starts the first page fetch and builds the views; loadPage
 * fetches in the background and, on the main thread, fills the header from the first page and
 * appends every page's materials to the list that MaterialAdapter reads. onClick handles both
 * material cells, which carry their index as an Integer tag, and the fixed buttons, which have no
 * tag and are told apart by id. selectedIndex ties the previewed material to the favorite button,
 * and loadingMore with atListEnd keeps scroll-driven loading to one fetch at a time.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import cn.galvivo.bean.material.SpecialPage;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.SpecialHandler;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.activity.slide.MaterialInfoActivity;
import cn.galvivo.ui.activity.slide.TemplateListActivity;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.ProgressView;
import cn.galvivo.ui.view.RatioImageView;
import cn.galvivo.util.ListUtil;

import com.jess.ui.TwoWayGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends Activity
        implements MediaPlayer.OnCompletionListener, View.OnClickListener, Animation.AnimationListener,
        AbsListView.OnScrollListener {

    private FrameLayout firstSpecialContainer, secondSpecialContainer, firstCoverFrame, videoContainer;

    private RatioImageView firstSpecialCover, secondSpecialCover;

    private ImageView videoCover;

    private TextView titleView, firstSpecialName, secondSpecialName, firstSpecialCount, secondSpecialCount;

    private TwoWayGridView tagGrid;

    private MaterialAdapter materialAdapter;

    private VideoView previewVideo;

    private LinearLayout videoPanel;

    private ProgressView loadingView;

    private List<String> tagNames;

    private TagAdapter tagAdapter;

    private GridViewWithHeaderAndFooter materialGrid;

    private MaterialDownloader materialLoader;

    private ImageView backButton, closeButton, specialListButton, hintView, closePreviewButton, favoriteButton,
            useTemplateButton;

    private List<Material> materials;

    /**
     * Index into materials of the cell last tapped; the favorite button stores that material.
     */
    private int selectedIndex;

    private Animation hintAnimation;

    /**
     * Created on the main thread with the activity, so its delayed runnables can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Kept as an ArrayList so it can be passed whole as a Serializable extra to the special list
     * screen.
     */
    private ArrayList<Special> specials;

    private Integer categoryId;

    private String categoryName;

    /**
     * loadingMore blocks a second fetch until showPage clears it; atListEnd is refreshed on every
     * scroll callback.
     */
    private boolean loadingMore, atListEnd;

    /**
     * The same size is used for the first page and each later page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        materialLoader = new MaterialDownloader();
        categoryId = (Integer) getIntent().getSerializableExtra("cat_id");
        categoryName = (String) getIntent().getSerializableExtra("cat_name");
        // categoryId is checked for null before it is compared with 0, since that comparison
        // unboxes it. finish() does not leave onCreate, so the setup below still runs.
        if (categoryId == null || categoryId == 0 || categoryName == null) {
            finish();
        }
        titleView = (TextView) findViewById(R.id.special_title);
        titleView.setText(categoryName);
        // The fetch starts before the views and lists below exist; its result is delivered on the
        // main thread, which cannot happen until onCreate has returned, so those fields are set by
        // then.
        loadPage(0, pageSize);

        // 头视图
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.cell_special, null);
        specialListButton = (ImageView) headerView.findViewById(R.id.special_list);
        specialListButton.setOnClickListener(this);
        firstSpecialCover = (RatioImageView) headerView.findViewById(R.id.first_special_cover);
        secondSpecialCover = (RatioImageView) headerView.findViewById(R.id.second_special_cover);
        firstSpecialCover.setOnClickListener(this);
        secondSpecialCover.setOnClickListener(this);
        firstSpecialContainer = (FrameLayout) headerView.findViewById(R.id.first_special_container);
        firstCoverFrame = (FrameLayout) headerView.findViewById(R.id.cover_frame);
        secondSpecialContainer = (FrameLayout) headerView.findViewById(R.id.second_special_container);
        firstSpecialName = (TextView) headerView.findViewById(R.id.first_special_name);
        secondSpecialName = (TextView) headerView.findViewById(R.id.second_special_name);
        firstSpecialCount = (TextView) headerView.findViewById(R.id.first_special_count);
        secondSpecialCount = (TextView) headerView.findViewById(R.id.second_special_count);
        materialGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.material_grid);
        videoPanel = (LinearLayout) findViewById(R.id.video_panel);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        ViewGroup.LayoutParams containerParams = videoContainer.getLayoutParams();
        containerParams.width = getResources().getDisplayMetrics().widthPixels;
        // Sets a 16:9 box across the screen width: a 1080 px wide screen gives 1080 * 9 / 16.0 =
        // 607.5, cut to 607 px high.
        containerParams.height = (int) (containerParams.width * 9 / 16.0);
        videoContainer.setLayoutParams(containerParams);
        hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flicker);
        // The preview is pinned to all four sides so it fills the 16:9 container sized above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewVideo = (VideoView) findViewById(R.id.preview_video);
        previewVideo.setLayoutParams(params);
        previewVideo.setOnCompletionListener(this);
        videoCover = (ImageView) findViewById(R.id.video_cover);
        loadingView = (ProgressView) findViewById(R.id.loading_view);
        backButton = (ImageView) findViewById(R.id.special_back_button);
        backButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.video_panel_close);
        closeButton.setOnClickListener(this);
        closePreviewButton = (ImageView) findViewById(R.id.close_preview);
        closePreviewButton.setOnClickListener(this);
        hintView = (ImageView) findViewById(R.id.hint_view);
        tagGrid = (TwoWayGridView) findViewById(R.id.tag_grid);
        tagNames = new ArrayList<>();
        tagAdapter = new TagAdapter(this, tagNames);
        tagAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position of a tag name in tagNames; that name is sent to the
                // search screen, and a playing preview is stopped and its panel hidden first.
                Object tag = v.getTag();
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    Intent intent = new Intent(getApplicationContext(), SearchMaterialActivity.class);
                    intent.putExtra("tag", tagNames.get(position));
                    if (previewVideo.isPlaying()) { // 处于播放状态，关闭视频预览
                        previewVideo.stopPlayback();
                        videoPanel.setVisibility(View.GONE);
                    }
                    startActivity(intent);
                }
            }
        });
        tagGrid.setAdapter(tagAdapter);
        // Both lists are created empty here and then only appended to or cleared, because the
        // adapters keep these same list objects.
        specials = new ArrayList<>();
        materials = new ArrayList<>();
        materialAdapter = new MaterialAdapter(materials, this);
        materialAdapter.setClickListener(this);
        materialGrid.addHeaderView(headerView);
        materialGrid.setOnScrollListener(this);
        materialGrid.setAdapter(materialAdapter);

        favoriteButton = (ImageView) findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(this);
        useTemplateButton = (ImageView) findViewById(R.id.use_template);
        useTemplateButton.setOnClickListener(this);
    }

    /**
     * The task captures offset and limit and receives the category as its parameter; offset 0
     * means the first page, which is the only one that fills the header.
     */
    private void loadPage(final int offset, final int limit) {
        new AsyncTask<Integer, Void, SpecialPage>() {

            @Override
            protected SpecialPage doInBackground(Integer... params) {
                return fetchPage(params);
            }

            @Override
            protected void onPostExecute(SpecialPage specialPage) {
                showPage(specialPage);
            }

            protected SpecialPage fetchPage(Integer... cats) {
                // With no category there is no fetch, and the null result makes showPage skip all
                // updates.
                return cats[0] != null ? SpecialHandler.fetchSpecialPage(cats[0], offset, limit) : null;
            }

            protected void showPage(SpecialPage page) {
                if (page != null) {
                    // Later pages leave the header alone and only add materials.
                    if (offset == 0) {
                        List<Special> specialsList = page.getSpecials();
                        if (!ListUtil.isEmpty(specialsList)) {
                            specials.addAll(specialsList);
                        }

                            // With no specials at all, both header slots and the first cover frame
                            // are hidden; with one, only the second slot is hidden.
                            if (specials.size() > 0) {

                                // 首个专辑
                                Special firstSpecial = specials.get(0);
                                ImageLoader2.load(firstSpecialCover, firstSpecial.getLogoPath(),
                                        firstSpecial.getLogoEtag(), R.drawable.draft_place_holder, false);
                                firstSpecialName.setText(firstSpecial.getName());
                                firstSpecialCount.setText(getString(R.string.material) + firstSpecial.getMaterialCount() + getString(R.string.number));

                                // 第二个专辑，若有
                                if (page.getSpecials().size() >= 2) {
                                    Special secondSpecial = specials.get(1);
                                    ImageLoader2.load(secondSpecialCover, secondSpecial.getLogoPath(),
                                            secondSpecial.getLogoEtag(), R.drawable.draft_place_holder, false);
                                    secondSpecialName.setText(secondSpecial.getName());
                                    secondSpecialCount.setText(getString(R.string.material) + secondSpecial.getMaterialCount() + getString(R.string.number));
                                } else { // 仅一个专辑
                                    secondSpecialContainer.setVisibility(View.GONE);
                                }
                            } else {
                                firstSpecialContainer.setVisibility(View.GONE);
                                firstCoverFrame.setVisibility(View.GONE);
                                secondSpecialContainer.setVisibility(View.GONE);
                            }
                    }
                    List<Material> materialsList = page.getMaterials();
                    // An empty material list shows the no-more-data toast, and nothing is added or
                    // redrawn.
                    if (materialsList.size() > 0) {
                        materials.addAll(materialsList);
                        materialAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SpecialActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared after every fetch, whether or not a page arrived, so later pages can
                // still load.
                loadingMore = false;
            }
        }.execute(categoryId);
    }

    @Override
    protected void onPause() {
        // Playback stops when the screen leaves the foreground; the panel's visibility is left as
        // it was.
        if (previewVideo.isPlaying()) {
            previewVideo.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (previewVideo.isPlaying()) { // 处于播放状态，关闭视频预览
            previewVideo.stopPlayback();
            videoPanel.setVisibility(View.GONE);
        }
        Object tag = v.getTag();
        // A non-null tag is read as a material cell's index into materials; views without a tag
        // are handled by the id switch further down.
        if (tag != null) {
            selectedIndex = (Integer) tag;
            videoPanel.setVisibility(View.VISIBLE);
            videoCover.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // Each newly opened preview starts with the favorite button unselected.
            favoriteButton.setSelected(false);
            // The listener on this slide-in hides the hint while the panel moves, then makes it
            // flicker once the panel has arrived.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
            anim.setAnimationListener(this);
            videoPanel.startAnimation(anim);
            if (materials.size() > 0) {
                Material material = materials.get(selectedIndex);
                if (material != null) {
                    ImageLoader2.load(videoCover, material.getLogoPath(), material.getLogoEtag(),
                            R.drawable.home_video_cover, false);
                    // 获取素材配置，进行预览
                    new AsyncTask<Material, Void, Conf>() {

                        @Override
                        protected Conf doInBackground(Material... params) {
                            return fetchConf(params);
                        }

                        @Override
                        protected void onPostExecute(Conf result) {
                            playPreview(result);
                        }

                        // Fetches the material's configuration in the background through
                        // MaterialDownloader; a null material gives a null result, which
                        // playPreview reports with a toast.
                        protected Conf fetchConf(Material... params) {
                            Material material = params[0];
                            return material != null ? materialLoader.getConf(material) : null;
                        }

                        protected void playPreview(Conf conf) {
                            if (conf != null) {
                                // The configuration is read as a Normal, and the video path comes
                                // from its back video; any other Conf type would throw
                                // ClassCastException here.
                                Normal normal = (Normal) conf;
                                String path = normal.getBack().getVideo().getPath();
                                // The stored path is relative and is joined to
                                // PathConsts.videoRoot.
                                previewVideo.setVideoPath(PathConsts.videoRoot + path);
                                previewVideo.start();
                                previewVideo.requestFocus();
                                // 视频准备开始播放后，关闭Loading界面，关闭要播放的视频的缩略图
                                previewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Once playback is prepared, the loading view and the
                                        // cover still wait another 1000 ms before they are hidden.
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                loadingView.setVisibility(View.GONE);
                                                videoCover.setVisibility(View.GONE);
                                            }
                                        }, 1000);
                                    }
                                });
                            } else {
                                // With no configuration, the panel that was just opened is hidden
                                // again after the toast.
                                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_get_material_info), Toast.LENGTH_SHORT).show();
                                videoPanel.setVisibility(View.GONE);
                            }
                        }
                    }.execute(material);
                    // Quotes and brackets are removed and the text is split on commas: ["a", "b"]
                    // gives "a" and " b", keeping the space after the comma.
                    String[] tags = material.getTags().replace("\"", "").replace("[", "").replace("]", "").split(",");
                    // The list is cleared and refilled in place because tagAdapter and the tag
                    // click handler share it by reference.
                    tagNames.clear();
                    for (int i = 0; i < tags.length; i++) {
                        tagNames.add(tags[i]);
                    }
                    tagAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Untagged views are dispatched by id; only the two special covers set shouldOpen, and
            // the check after the switch uses it.
            int id = v.getId();
            boolean shouldOpen = false;
            int position = 0;
            // This default target is used only by the two cover cases; the special_list case
            // builds its own intent.
            Intent intent = new Intent(this, MaterialInfoActivity.class);
            switch (id) {
                case R.id.use_template:
                    if (previewVideo.isPlaying()) {
                        previewVideo.stopPlayback();
                    }
                    videoPanel.setVisibility(View.GONE);
                    openTemplateList();
                    break;
                case R.id.close_preview:
                    if (previewVideo.isPlaying()) {
                        previewVideo.stopPlayback();
                    }
                    // The panel is hidden at once while the slide-out plays; this animation has no
                    // listener, so the hint is not shown again.
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
                    videoPanel.startAnimation(anim);
                    videoPanel.setVisibility(View.GONE);
                    hintView.clearAnimation();
                    hintView.setVisibility(View.GONE);
                    break;
                case R.id.special_list:
                    if (previewVideo.isPlaying()) {
                        previewVideo.stopPlayback();
                    }
                    videoPanel.setVisibility(View.GONE);
                    // Nothing opens until the first page has supplied at least one special.
                    if (specials != null && specials.size() > 0) {
                        intent = new Intent(this, SpecialListActivity.class);
                        intent.putExtra("specialList", specials);
                        intent.putExtra("title", categoryName);
                        startActivity(intent);
                    }
                    break;
                case R.id.video_panel_close:
                case R.id.special_back_button:
                    finish();
                    break;
                case R.id.favorite_button:
                    // When logged in, the material is written through MaterialDao's
                    // createOrUpdate, so tapping favorite again on the same material updates it
                    // instead of adding a second copy.
                    if (LoginChecker.isLoggedIn()) {
                        favoriteButton.setSelected(true);
                        MaterialDao mediaDao = MaterialDao.getInstance();
                        mediaDao.createOrUpdate(materials.get(selectedIndex));
                        Toast.makeText(this, getString(R.string.already_favourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent1 = new Intent(this, LoginActivity.class);
                        videoPanel.setVisibility(View.GONE);
                        // When logged out, the panel is closed and the login screen opens with
                        // request code 1002.
                        startActivityForResult(intent1, 1002);
                    }
                    break;
                case R.id.first_special_cover:
                    shouldOpen = true;
                    position = 0;
                    break;
                case R.id.second_special_cover:
                    shouldOpen = true;
                    position = 1;
                    break;
            }
            // The index has to exist in specials, so with only one special loaded the second cover
            // opens nothing.
            if (specials != null && specials.size() > position && shouldOpen) {
                intent.putExtra("item_id", specials.get(position).getId());
                this.startActivity(intent);
            }
        }
    }

    /**
     * When a preview plays to the end, the panel closes the same way as with close_preview, minus
     * the stopPlayback call.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
        videoPanel.startAnimation(anim);
        videoPanel.setVisibility(View.GONE);
        hintView.clearAnimation();
        hintView.setVisibility(View.GONE);
    }

    /**
     * Sends every material loaded so far, the current grid contents, to the template list screen.
     */
    private void openTemplateList() {
        previewVideo.stopPlayback();
        Intent intent = new Intent(SpecialActivity.this, TemplateListActivity.class);
        // materials is always an ArrayList here, so the Serializable cast succeeds.
        intent.putExtra("gridList", (Serializable) materials);
        SpecialActivity.this.startActivity(intent);
    }

    /**
     * Fires only for the slide-in set up in onClick, the one animation that gets this listener.
     */
    @Override
    public void onAnimationStart(Animation arg0) {
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    /**
     * Starts the shared flicker animation on the hint once the preview panel has finished sliding
     * in.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        hintView.setVisibility(View.VISIBLE);
        hintView.startAnimation(hintAnimation);
    }

    /**
     * Loads the next page once scrolling stops with the last item visible; the offset is the count
     * already loaded, so after two full pages of 10 it is 20.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (atListEnd && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
            loadingMore = true;
            loadPage(materials.size(), pageSize);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the visible range reaches the final item, which makes the next idle scroll
        // state trigger a fetch.
        atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }
}
