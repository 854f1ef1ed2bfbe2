/*
 * Pages a list of template preview videos, one QuanPlayer card per page, and keeps per-page cards,
 * players and mute widgets in lists indexed by position. Portrait videos fill the card. Landscape
 * videos are height-adjusted over a blurred copy of their poster. Only page 0 autoplays, and only
 * the first time it is built. A single mute flag is shared by all pages, and each toggle writes it
 * into every template so that page clicks show the matching icon. onResume, onPause, resetPlayer
 * and onAutoComplete act only on currentPlayer, which the first page and the side-click handlers
 * set.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import card.UploadManager;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.ui.view.CardView.CardViewPage;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import app.richtext.TimeFormatUtils;
import app.blur.SoftwareBlur;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.StringUtil;

public class PreTemplatePagerAdapter extends PagerAdapter implements UploadManager, QuanPlayer.AutoCompleteListener {
    public Context context;
    public List<PreTemplateListResponse.PreTemplateBean> templates;
    public float cornerRadius = 5;
    /**
     * 1 means muted and any other value means sound on; the toggle flips it with 1 - mute, so it
     * is expected to hold only 0 or 1.
     */
    public int mute;
    public CardViewPage viewPager;
    public TextView indexText;
    /**
     * A caller-supplied list that this adapter fills, so the caller can read the cards it holds.
     */
    public List<CardView> cardViews;
    public List<QuanPlayer> players = new ArrayList<>();

    public List<ImageView> muteIcons = new ArrayList<>();
    public List<TextView> muteTexts = new ArrayList<>();
    public String pageType;
    public String pageSource;
    public QuanPlayer currentPlayer;
    /**
     * Holds the latest blur task posted by any page; each load overwrites it.
     */
    public Runnable resetTask;
    /**
     * 第一个视频是否可以自动播放
     */
    public boolean isCanPlay = true;

    public PreTemplatePagerAdapter(Context context
            , List<PreTemplateListResponse.PreTemplateBean> preTemplateList
            , int mute
            , CardViewPage viewPager
            , TextView indexText
            , List<CardView> cardViews
            , String pageType
            , String pageSource) {
        this.context = context;
        this.templates = preTemplateList;
        this.mute = mute;
        this.viewPager = viewPager;
        this.indexText = indexText;
        this.cardViews = cardViews;
        this.pageType = pageType;
        this.pageSource = pageSource;
        // Each per-position list is padded with one null per template, so that set(position, ...)
        // in instantiateItem never goes out of range.
        for (int i = 0; i < preTemplateList.size(); i++) {
            cardViews.add(null);

            players.add(null);

            muteIcons.add(null);
            muteTexts.add(null);
        }
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pre_template, container, false);
        CardView cv = view.findViewById(R.id.cv_content);
        View viewClickLeft = view.findViewById(R.id.view_click_left);
        View viewClickRight = view.findViewById(R.id.view_click_right);
        LinearLayout mute_layout = view.findViewById(R.id.mute_layout);
        ImageView mute_icon = view.findViewById(R.id.mute_icon);
        TextView mute_text = view.findViewById(R.id.mute_text);

        TextView text_duration = view.findViewById(R.id.text_duration);
        View labelLayout = view.findViewById(R.id.label_layout);
        TextView templateTag = view.findViewById(R.id.tv_description);
        ImageView tagIcon = view.findViewById(R.id.iv_activity_icon);
        PreTemplateListResponse.PreTemplateBean preTemplateBean = templates.get(position);
        text_duration.setText(TimeFormatUtils.formatDuration(preTemplateBean.video.duration));

        QuanPlayer player = view.findViewById(R.id.view_player);
        // Taller-than-wide videos use display type 1 and a stretched poster. Square and wider
        // videos take the other branch, with a blurred background and a computed height.
        if (preTemplateBean.video.mp4_width < preTemplateBean.video.mp4_height) {
            Jzvd.setVideoImageDisplayType(1);
            player.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // 加载模糊背景
            ImageView bg_video = view.findViewById(R.id.bg_video);
            // The blurred background is built from the poster image loaded as a bitmap with the
            // application context.
            ImageLoader.loadAsBitmap(context.getApplicationContext(), preTemplateBean.video.logo_url, 0, null
                    , new CustomTarget<Bitmap>() {
                        private Runnable blurTask;

                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Each target keeps its own pending task, so onLoadCleared removes
                            // the runnable this page posted.
                            resetTask = blurTask = () -> setBlurredBitmap(resource, bg_video);
                            // The blur runs 500 ms after load on the background view's handler,
                            // instead of inside the load callback.
                            bg_video.postDelayed(blurTask, 500);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable errorDrawable) {
                            if (bg_video != null) {
                                // Removing this target's own pending task stops a cleared load
                                // from later drawing a stale blur.
                                bg_video.removeCallbacks(blurTask);
                                bg_video.setImageBitmap(null);
                            }
                        }

                        private void setBlurredBitmap(Bitmap resource, ImageView imageView) {
                            if (resource != null) {
                                // Downscaling to 56x100 before blurring with radius 4 keeps the
                                // software blur on a small bitmap.
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, 56, 100, false);
                                imageView.setImageBitmap(SoftwareBlur.blur(scaledBitmap, 4, false));
                            }
                        }
                    });
            bg_video.setVisibility(View.VISIBLE);

            adjustPlayerHeight(player, preTemplateBean.video);
        }

        // The page source and video id are passed to the player before its data source is set up.
        player.setPlaceAndVideoId(pageSource, preTemplateBean.video.id);

        player.setUp(new JZDataSource(preTemplateBean.video.mp4_url), 0, JZMediaExo.class);
        ImageLoader.loadImageSimple(context, preTemplateBean.video.logo_url, player.posterImageView);

        // The tag label shows only when both the tag name and its icon URL are non-empty, and is
        // otherwise removed from layout.
        if (StringUtil.isNotEmpty(preTemplateBean.tag_name) && StringUtil.isNotEmpty(preTemplateBean.tag_url)) {
            labelLayout.setVisibility(View.VISIBLE);
            templateTag.setText(preTemplateBean.tag_name);

            ViewGroup.LayoutParams paraLayout = labelLayout.getLayoutParams();
            ImageLoader.loadImageSimple(context, preTemplateBean.tag_url, tagIcon);
            // 设置标签宽度
            if (preTemplateBean.tag_name.length() == 3) {
                paraLayout.width = DisplayUtils.dpToPx(108f);
            } else {
                paraLayout.width = DisplayUtils.dpToPx(92f);
            }
            labelLayout.setLayoutParams(paraLayout);
        } else {
            labelLayout.setVisibility(View.GONE);
        }

        // Autoplay starts page 0, makes it currentPlayer and syncs both the icon and the player
        // with the adapter-wide mute flag.
        if (position == 0 && isCanPlay) {
            isCanPlay = false;
            player.startButton.performClick();
            currentPlayer = player;
            updateMuteViews(mute, mute_icon, mute_text);
            LogUtil.log("PreTemplatePagerAdapter---", "instantiateItem, player.mediaInterface = " + player.mediaInterface
                            + ", mute = " + mute);
            // The first page is set to the adapter-wide mute state, matching the mute icon drawn
            // just above.
            if (mute == 1) {
                player.setMuted(true);
            } else {
                player.setMuted(false);
            }
            // The index label is set to 1 only when page 0 autoplays.
            indexText.setText("1");
        }
        // 监听播放完成
        player.setAutoCompleteListener(this);

        // The per-position lists let getCardViewAt and other callers find this page's views by
        // index.
        cardViews.set(position, cv);
        players.set(position, player);
        muteIcons.set(position, mute_icon);
        muteTexts.set(position, mute_text);

        // Tagging the root view with its position lets code holding the page view recover its
        // index.
        view.setTag(position);
        // 点击查看下一条视频
        viewClickRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("PreTemplatePagerAdapter---", "viewClickRight.setOnClickListener, positon = " + position);
                updateMuteViews(preTemplateBean.video.mute, mute_icon, mute_text);
                viewPager.setCurrentItem(position);
                currentPlayer = player;
                StatUtil.onEvent(66009005);
            }
        });
        // 点击查看上一条视频
        viewClickLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("PreTemplatePagerAdapter---", "viewClickLeft.setOnClickListener, positon = " + position);
                updateMuteViews(preTemplateBean.video.mute, mute_icon, mute_text);
                viewPager.setCurrentItem(position);
                currentPlayer = player;
                StatUtil.onEvent(66009005);
            }
        });
        mute_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips 0 to 1 or 1 to 0, then updates only this page's icon, text and player.
                mute = 1 - mute;
                HashMap<String, String> params = new HashMap<>();
                if (mute == 1) {
                    mute_icon.setImageResource(R.drawable.ic_volume_off_white_24dp);
                    mute_text.setText("已静音");
                    player.setMuted(true);
                } else {
                    mute_icon.setImageResource(R.drawable.ic_volume_up_white_24dp);
                    mute_text.setText("声音开启");
                    player.setMuted(false);
                }

                // 上报静音状态
                if ("old_photo_move".equals(pageType)) {
                    params.put("operating", mute == 1 ? "close" : "open"); // 打开/关闭 close/open
                    StatUtil.onEvent(66009006, params);
                } else {
                    params.put("operationType", mute == 1 ? "close" : "open"); // 打开/关闭 close/open
                    params.put("pageType", pageType);
                    StatUtil.onEvent(53413003, params);
                }

                // 每次点击静音按钮，都要更新所有item的静音状态
                for (int i = 0; i < templates.size(); i++) {
                    templates.get(i).video.mute = mute;
                }
            }
        });
        container.addView(view);
        return view;
    }

    /** 获取指定位置的cardview */
    @Override
    public CardView getCardViewAt(int index) {
        LogUtil.log("PreTemplatePagerAdapter---", "getCardViewAt, isCanPlay = " + isCanPlay+", position = "+index);
        // Returns null for a page that was never instantiated or has been destroyed.
        return cardViews.get(index);
    }

    /**
     * Only the icon and label change here; the player's actual mute state is set by the callers.
     */
    public void updateMuteViews(int mute, ImageView mute_icon, TextView mute_text) {
        LogUtil.log("PreTemplatePagerAdapter---", "clickMute, mute = " + mute);
        if (mute == 1) {
            mute_icon.setImageResource(R.drawable.ic_volume_off_white_24dp);
            mute_text.setText("已静音");
        } else {
            mute_icon.setImageResource(R.drawable.ic_volume_up_white_24dp);
            mute_text.setText("声音开启");
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Only the card entry is cleared, so getCardViewAt stops returning a removed page.
        cardViews.set(position, null);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are identified by their root view, the object instantiateItem returns.
        return (o == view);
    }

    public void onResume() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            // Resumes the stored media interface directly rather than going through the start
            // button.
            currentPlayer.mediaInterface.start();
            LogUtil.log("PreTemplatePagerAdapter---", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    public void onPause() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.pause();
            LogUtil.log("PreTemplatePagerAdapter---", "onPause, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    /**
     * 重置播放器为暂停状态
     */
    public void resetPlayer() {
        // 重置播放器
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            // Rewinding to 0 and then pausing leaves the current video ready to play from the
            // start.
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();
            LogUtil.log("PreTemplatePagerAdapter---", "resetPlayer, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }

    }

    /**
     * 按视频宽高比调整播放器高度
     */
    public final void adjustPlayerHeight(QuanPlayer player, PreTemplateListResponse.VideoBean video) {
        // Example: a 1080 px screen at density 3 gives 1080 - 360 = 720, and a 1920x1080 video
        // gives 720 * 1080 / 1920 = 405 px of height.
        int width = AppUtil.getScreenWidth(context.getApplicationContext()) - AppUtil.dp2px(120);
        int height = (int) (width * video.mp4_height * 1.0f / video.mp4_width);
        // The cast requires the player's parent to be a RelativeLayout; only the height is changed
        // and the width is kept.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) player.getLayoutParams();
        layoutParams.height = height;
        player.setLayoutParams(layoutParams);
        Jzvd.setVideoImageDisplayType(2);
    }

    @Override
    public void onAutoComplete() {
        LogUtil.log("PreTemplatePagerAdapter---", "onAutoComplete, currentPlayer = " + currentPlayer);
        if (currentPlayer != null) {
            // Clicking the start button of the finished current player restarts it, so the page
            // loops.
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onResetComplete(long playToken) {
    }

    @Override
    public void onDetachWindow(boolean isRelease) {

    }
}
