/*
 * Builds one pager page per album bean, each with a video player, a poster and a mute toggle, and
 * records each page's card, player, mute icon and mute text in lists indexed by position. The
 * caller must fill those lists to getCount() entries beforehand, because instantiateItem uses set
 * rather than add. The caller must also set context, viewPager and indexText. Page 0 starts
 * playing once while canPlay is true, tapping a page's side areas makes its player current, and
 * onAutoComplete acts on that current player.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import card.UploadManager;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.model.bean.LandingAlbumBean;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.ui.view.CardView.CardViewPage;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class LandingAlbumAdapter extends PagerAdapter
        implements UploadManager, QuanPlayer.AutoCompleteListener {
    public Context context;
    public List<LandingAlbumBean.oBean> beans;
    public List<CardView> cardViews;
    public List<QuanPlayer> players;
    public QuanPlayer currentPlayer;
    public List<ImageView> muteIcons;
    public List<TextView> muteTexts;
    /**
     * Gates the one-time autostart of page 0 and is cleared as soon as that page starts.
     */
    public boolean canPlay;
    public CardViewPage viewPager;
    public TextView indexText;
    /**
     * Holds 0 or 1. Each tap on a mute control flips it, and 1 means muted.
     */
    public int muteState;

    /**
     * Returns null for a page whose view has been destroyed, because destroyItem clears that slot.
     */
    @Override
    public CardView getCardViewAt(int i) {
        LogUtil.log("LandingAlbumAdapter---", "getCardViewAt, isCanPlay = " + canPlay
                + ", position = " + i);
        return cardViews.get(i);
    }

    @Override
    public void onDetachWindow(boolean flag) {

    }

    @Override
    public void onAutoComplete() {
        LogUtil.log("LandingAlbumAdapter---", "onAutoComplete, currentPlayer = "
                + currentPlayer);
        // This stays null until page 0 autostarts or a side area is tapped, and afterwards points
        // at the most recent such player.
        if (currentPlayer != null) {
            // When playback completes, this simulates a tap on the current player's start button.
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onResetComplete(long l) {

    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_single_video_player, container, false);
        container.addView(view);
        CardView cardView = view.findViewById(R.id.cardView);
        View viewClickLeft = view.findViewById(R.id.view_click_left);
        View viewClickRight = view.findViewById(R.id.view_click_right);
        LinearLayout llMute = view.findViewById(R.id.ll_mute);
        ImageView ivMute = view.findViewById(R.id.iv_mute);
        TextView tvMute = view.findViewById(R.id.tv_mute);

        final QuanPlayer player = view.findViewById(R.id.jz_video);

        final LandingAlbumBean.oBean bean = beans.get(position);
        // Each page's player is bound to its bean's video id and mp4 URL, whether or not it
        // autostarts.
        player.setPlaceAndVideoId("", bean.getVideo().getId());
        player.setUp(new JZDataSource(bean.getVideo().getMp4_url()), Jzvd.SCREEN_NORMAL, JZMediaExo.class);
        ImageLoader.loadImageSimple(context, bean.getVideo().getLogo_url(), player.posterImageView);
        // Only page 0 autostarts, and only the first time it is created while canPlay is true.
        // Later re-creations of page 0 skip this block.
        if (position == 0 && canPlay) {
            // The same parameters are reported under two event codes below, with mute read from
            // the bean rather than from muteState.
            Map<String, String> event = new HashMap<>();
            event.put("item_id", "" + bean.getId());
            event.put("template_id", "" + bean.getTemplate().getTemplate_id());
            event.put("video_id", "" + bean.getVideo().getId());
            event.put("mute", "" + bean.getVideo().getMute());

            // This is cleared before starting, so the block cannot run again for any page.
            canPlay = false;
            player.startButton.performClick();
            currentPlayer = player;
            // Mute 状态
            updateMuteView(bean.getVideo().getMute(), ivMute, tvMute);
            LogUtil.log("LandingAlbumAdapter---", "instantiateItem, mute = " + muteState);
            // The icon above follows the bean's mute flag, while the player's sound follows
            // muteState. The two match once a toggle has copied muteState into every bean.
            if (muteState == 1) {
                player.setMuted(true);
            } else {
                player.setMuted(false);
            }

            // The index label counts from 1, so page 0 shows 1.
            indexText.setText("1");
            StatUtil.onEvent(53102001, event);
            StatUtil.onEvent(53102002, event);
        }
        player.setAutoCompleteListener(this);
        // set only replaces an existing slot, so a list shorter than position + 1 throws
        // IndexOutOfBoundsException.
        cardViews.set(position, cardView);
        players.set(position, player);
        muteIcons.set(position, ivMute);
        muteTexts.set(position, tvMute);
        // The tag carries the position so the click handler can read it back. The cast unboxes the
        // stored Integer.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewTag = (int) view.getTag();
                viewPager.setCurrentItem(viewTag);
            }
        });
        viewClickRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("LandingAlbumAdapter---", "viewClickRight.setOnClickListener, positon = "
                        + position);
                // Refreshes this page's mute label from its bean, which another page's toggle may
                // have changed, before making this page and its player current.
                updateMuteView(bean.getVideo().getMute(), ivMute, tvMute);
                viewPager.setCurrentItem(position);
                currentPlayer = player;
            }
        });
        viewClickLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("LandingAlbumAdapter---", "viewClickLeft.setOnClickListener, positon = "
                        + position);
                // Same handling as the right-hand area.
                updateMuteView(bean.getVideo().getMute(), ivMute, tvMute);
                viewPager.setCurrentItem(position);
                currentPlayer = player;
            }
        });
        llMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 0 becomes 1 (muted) and 1 becomes 0 (sound on).
                muteState = 1 - muteState;
                Map<String, String> event = new HashMap<>();
                event.put("item_id", "" + bean.getId());
                event.put("template_id", "" + bean.getTemplate().getTemplate_id());
                event.put("video_id", "" + bean.getVideo().getId());
                event.put("mute", "" + muteState);

                if (muteState == 1) {
                    ivMute.setImageResource(R.drawable.btn_mute);
                    tvMute.setText("已静音");
                    player.setMuted(true);
                    StatUtil.onEvent(53102004, event);
                } else {
                    ivMute.setImageResource(R.drawable.btn_no_mute);
                    tvMute.setText("声音开启");
                    player.setMuted(false);
                    StatUtil.onEvent(53102003, event);
                }
                // Share the new mute state with every item
                for (int i = 0; i < beans.size(); i++) {
                    // Writing the new state into every bean lets other pages show it when their
                    // side areas call updateMuteView.
                    beans.get(i).getVideo().setMute(muteState);
                }
            }
        });
        return view;
    }

    /**
     * A mute value of 1 shows the muted icon and label. Any other value, including 0, shows the
     * sound-on state.
     */
    public void updateMuteView(int mute, ImageView ivMute, TextView tvMute) {
        LogUtil.log("LandingAlbumAdapter---", "clickMute, mute = " + mute);
        if (mute == 1) {
            ivMute.setImageResource(R.drawable.btn_mute);
            tvMute.setText("已静音");
        } else {
            ivMute.setImageResource(R.drawable.btn_no_mute);
            tvMute.setText("声音开启");
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the card slot is set to null. The player, icon and text entries for this position
        // keep their old references until the page is created again.
        container.removeView((View) object);
        cardViews.set(position, null);
    }
}
