/*
 * Feeds a card-style ViewPager (CardAdapter) with background video pages, one per bean. The
 * constructor pads cardViews, players, muteIcons and muteLabels with one null per bean, so
 * instantiateItem can fill slots by position and destroyItem can clear the card slot. Only the
 * first creation of page 0 auto-plays and becomes currentPlayer. Tapping a page's side covers
 * moves the pager there and makes its player current. The mute toggle flips the adapter-wide mute
 * value and writes it into every bean, and pause, resume, reset and completion all act on
 * currentPlayer.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.album_new.model.bean.SplitBackgroundListResponse;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.ui.view.CardView.CardViewPage;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.TimeUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.StatUtil;
import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.StringUtil;

import cardpager.CardAdapter;

public class SplitBackgroundPagerAdapter extends PagerAdapter implements CardAdapter, QuanPlayer.AutoCompleteListener {
    public Context context;
    public List<SplitBackgroundListResponse.SplitBackgroudBean> beans;
    public float cornerRadius = 5;
    /**
     * 1 means muted and any other value means sound on. The toggle computes 1 - mute, so 0 and 1
     * swap with each other.
     */
    public int mute;

    /**
     * Pager this adapter drives; the page click and the side covers call setCurrentItem on it.
     */
    public CardViewPage pager;
    /**
     * Caller's list, grown in place by the constructor and kept one slot per page.
     */
    public List<CardView> cardViews;

    public QuanPlayer currentPlayer;
    public List<QuanPlayer> players = new ArrayList<>();
    public List<ImageView> muteIcons = new ArrayList<>();
    public List<TextView> muteLabels = new ArrayList<>();
    /**
     * Set to false on the first auto-play, so page 0 does not start again when it is destroyed and
     * created again.
     */
    public boolean isCanPlay = true;
    /**
     * Shown page index, one-based; this adapter only writes "1" when page 0 auto-plays.
     */
    public TextView indexText;
    public String pageType;

    public SplitBackgroundPagerAdapter(Context mContext, List<SplitBackgroundListResponse.SplitBackgroudBean>
            beans, int mute, CardViewPage pager, TextView indexText, List<CardView> cardViews, String pageType) {
        super();
        this.context = mContext;
        this.beans = beans;
        this.mute = mute;
        this.pager = pager;
        this.indexText = indexText;
        this.cardViews = cardViews;
        this.pageType = pageType;

        // One null per bean in each list, so the set calls in instantiateItem and destroyItem
        // never go out of range.
        for (int i = 0; i < beans.size(); i++) {
            cardViews.add(null);
            players.add(null);
            muteIcons.add(null);
            muteLabels.add(null);
        }
    }

    /**
     * 获得当前要显示的View
     */
    @Override
    public CardView getCardView(int position) {
        // Returns null for a page that has not been created yet or has been destroyed.
        LogUtil.b("PreTemplatePagerAdapter---", "getCardViewAt, isCanPlay = " + isCanPlay + ", position = " + position);
        return cardViews.get(position);

    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key object for each page is the inflated view itself, which instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the cardViews slot is cleared. players, muteIcons and muteLabels keep the removed
        // page's views until the page is created again.
        container.removeView((View) object);
        cardViews.set(position, null);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching and then added explicitly, as PagerAdapter requires of
        // instantiateItem.
        View view = LayoutInflater.from(container.getContext()).inflate(2131559665, container, false);
        container.addView(view);

        CardView item_root = view.findViewById(R.id.item_root);

        View left_click_cover = view.findViewById(R.id.left_click_cover);
        View right_click_cover = view.findViewById(R.id.right_click_cover);
        LinearLayout muteLayout = view.findViewById(R.id.mute);
        ImageView muteIcon = view.findViewById(R.id.mute_icon);
        TextView muteLabel = view.findViewById(R.id.mute_label);
        TextView duration = view.findViewById(R.id.duration);
        RelativeLayout tag_layout = view.findViewById(R.id.tag_layout);
        TextView tag_name = view.findViewById(R.id.tag_name);
        ImageView tag_icon = view.findViewById(R.id.tag_icon);
        QuanPlayer player = view.findViewById(R.id.player);

        SplitBackgroundListResponse.SplitBackgroudBean bean = beans.get(position);
        duration.setText(TimeUtils.formatMinSec(bean.video.duration));

        // A static Jzvd setting, so it applies to every player.
        Jzvd.setVideoImageDisplayType(1);
        player.setVideoInfo("", bean.video.id);
        player.setUp(new JZDataSource(bean.video.mp4_url), 0, JZMediaExo.class);
        player.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoader.loadImageSimple(context, bean.video.logo_url, player.thumbImageView);

        // The tag shows only when both name and URL are present, and is hidden otherwise so the
        // page never shows an empty tag.
        if (StringUtil.isNotEmpty(bean.tag_name) && StringUtil.isNotEmpty(bean.tag_url)) {
            tag_layout.setVisibility(View.VISIBLE);
            tag_name.setText(bean.tag_name);
            ViewGroup.LayoutParams layoutParams = tag_layout.getLayoutParams();
            ImageLoader.loadImageSimple(context, bean.tag_url, tag_icon);
            // Worked example: a three-character tag name gets a 108 dp wide layout, while a two-
            // or four-character name gets 92 dp.
            if (bean.tag_name.length() == 3) {
                layoutParams.width = DisplayUtils.dp2px(108f);
            } else {
                layoutParams.width = DisplayUtils.dp2px(92f);
            }
            tag_layout.setLayoutParams(layoutParams);

        } else {
            tag_layout.setVisibility(View.GONE);
        }

        // 默认第一个播放
        if (position == 0 && isCanPlay) {
            isCanPlay = false;
            player.startButton.performClick();
            currentPlayer = player;
            // The icon follows the bean's own mute flag, while the player below follows the
            // adapter-wide mute value.
            updateMuteState(bean.video.mute, muteIcon, muteLabel);
            LogUtil.b("PreTemplatePagerAdapter---", "instantiateItem, player.mediaInterface = " + player.mediaInterface + ", mute = " + mute);
            if (mute == 1) {
                player.setMute(true);
            } else {
                player.setMute(false);
            }
            indexText.setText("1");
        }

        player.setAutoCompleteListener(this);
        // Stored by position so getCardView and later lookups find this page's views.
        cardViews.set(position, item_root);

        players.set(position, player);
        muteIcons.set(position, muteIcon);
        muteLabels.set(position, muteLabel);

        // The position goes on the tag so the click handler can read it back and move the pager to
        // this page.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int index = (int) v.getTag();
                pager.setCurrentItem(index);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Tapping either side cover refreshes the icon from the bean, moves the pager to this page
        // and makes its player current. It does not start playback.
        right_click_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.b("PreTemplatePagerAdapter---", "viewClickRight.setOnClickListener, positon = " + position);
                updateMuteState(bean.video.mute, muteIcon, muteLabel);
                pager.setCurrentItem(position);
                currentPlayer = player;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        left_click_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.b("PreTemplatePagerAdapter---", "viewClickLeft.setOnClickListener, positon = " + position);

                updateMuteState(bean.video.mute, muteIcon, muteLabel);
                pager.setCurrentItem(position);
                currentPlayer = player;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Worked example: mute 1 becomes 0, which sets the sound-on icon and label and
                // unmutes this player; pressing again makes it 1.
                mute = 1 - mute;
                Map<String, String> map = new HashMap<>();
                map.put("video_id", bean.video.id + "");
                map.put("topic_id", bean.topic_id + "");
                // The analytics event reports "close" when the sound has just been muted and
                // "open" when it has been turned on.
                map.put("operationType", mute == 1 ? "close" : "open");
                map.put("pageType", pageType);
                if (mute == 1) {
                    muteIcon.setImageResource(2131233960);
                    muteLabel.setText("已静音");
                    player.setMute(true);
                } else {
                    muteIcon.setImageResource(2131233961);
                    muteLabel.setText("声音开启");
                    player.setMute(false);
                }
                StatUtil.onEvent(61017003, map);
                // Writing the new value into every bean lets pages created or tapped later show
                // the matching icon through updateMuteState.
                for (int i = 0; i < beans.size(); i++) {
                    beans.get(i).video.mute = mute;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    /***
     * 修改静音状态
     */
    public void updateMuteState(int use, ImageView muteIcon, TextView muteLabel) {
        LogUtil.b("PreTemplatePagerAdapter---", "clickMute, mute = " + use);
        if (use == 1) {
            muteIcon.setImageResource(2131233960);
            muteLabel.setText("已静音");
        } else {
            muteIcon.setImageResource(2131233961);
            muteLabel.setText("声音开启");
        }
    }

    /***
     * 暂停播放
     */
    public void pause() {
        // Does nothing until a page has auto-played or a side cover has been tapped, because
        // currentPlayer is null before that.
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.pause();
            LogUtil.b("PreTemplatePagerAdapter---", "onPause, currentPlayer.mediaInterface = "
                    + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    /***
     * 重新播放
     */
    public void resume() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.start();
            LogUtil.b("PreTemplatePagerAdapter---", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    /***
     * 重置播放
     */
    public void reset() {
        // Seeks to the start before pausing, so the next resume plays from the beginning.
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();
            LogUtil.b("PreTemplatePagerAdapter---", "resetPlayer, currentPlayer.mediaInterface = "
                    + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    @Override
    public void onAutoComplete() {
        LogUtil.b("PreTemplatePagerAdapter---", "onAutoComplete, currentPlayer = "
                + currentPlayer);
        if (currentPlayer != null) {
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onResetComplete(long positionMills) {

    }

    @Override
    public void onDetachWindow(boolean isLoadingScreen) {

    }
}
