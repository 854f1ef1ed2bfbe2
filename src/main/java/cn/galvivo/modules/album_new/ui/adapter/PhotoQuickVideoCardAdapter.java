/*
 * Binds a list of video cards into QuanPlayer views that are all sized 16:9, and keeps exactly one
 * card as the active player. onBindViewHolder starts the card whose position equals
 * currentPosition. It also records every bound player in playersByPosition. playAt rewinds and
 * pauses the active player, then starts the player stored for the new position. removeItem shifts
 * currentPosition, clears the map and rebinds the list. onPause and onResume act only on
 * currentPlayer's media interface, and play and pause state changes are reported to analytics.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.ImageLoader;

/**
 * The adapter registers itself as both listeners on every bound player, so completion and state
 * callbacks from any card arrive at this one instance.
 */
public class PhotoQuickVideoCardAdapter extends RecyclerView.Adapter<PhotoQuickVideoCardAdapter.ViewHolder> implements QuanPlayer.AutoCompleteListener, QuanPlayer.PlayStateListener {
    public Context context;
    public ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> items;

    /**
     * Computed once in the constructor and reused as the card video width in adjustPlayerLayout.
     */
    public int itemWidth; // 每个Item的宽度
    /**
     * Starts at 0, so the first card bound at position 0 plays; removeItem can set it to -1 when
     * the last remaining item is removed.
     */
    public int currentPosition; // 当前第几个视频卡片
    public QuanPlayer currentPlayer; // 当前播放器
    public boolean autoPlay = true;

    // 记录每个位置的视图播放器
    public HashMap<Integer, QuanPlayer> playersByPosition;

    public PhotoQuickVideoCardAdapter(Context context, ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> input) {
        this.context = context;
        this.items = input;
        currentPosition = 0;
        playersByPosition = new HashMap<>();

        // Example: a 1080 px screen at density 3 gives 1080 - 180 = 900 px per card.
        itemWidth = AppUtil.getScreenWidth(context) - AppUtil.dp2px(60);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    // 补全视频播放器宽高
    public final void adjustPlayerLayout(ViewHolder holder) {
        // The height is derived from the width at 9/16 and truncated, e.g. 900 * 0.5625 = 506.25
        // becomes 506.
        double ratio = 9d / 16;
        int min = itemWidth;
        int height = (int) (min * ratio);
        int width = min;

        ViewGroup.LayoutParams layoutParams = holder.player.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        holder.player.setLayoutParams(layoutParams);
        // This is a static call on Jzvd, not a setting on this holder's player.
        Jzvd.setVideoImageDisplayType(2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_card_content, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public QuanPlayer player;
        public RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            player = itemView.findViewById(R.id.view_player);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData data = items.get(position);

        adjustPlayerLayout(holder);

        // Every bind sets up the data source anew, so a recycled holder plays the video of its new
        // position.
        holder.player.setUp(new JZDataSource(data.getMp4_url()), 0, JZMediaExo.class);

        holder.player.setAutoCompleteListener(this);
        holder.player.setPlayStateListener(this);
        holder.player.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.player.setTouchMoveEnable(false); // 禁用触摸滑动

        ImageLoader.loadImageSimple(context, data.getLogo_url(), holder.player.posterImageView);

        // Only the card at currentPosition is started on bind, by clicking its start button;
        // storing it as currentPlayer lets playAt, onPause and onResume reach it.
        if (position == currentPosition) {
            holder.player.startButton.performClick();
            currentPlayer = holder.player;
        }
        // Registering the bound player lets playAt look it up later by adapter position.
        playersByPosition.put(position, holder.player);
    }

    public void releasePlayers() {
        // Releases only currentPlayer's media and then forgets the position map; players at other
        // positions are not touched here.
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.release();
        }
        playersByPosition.clear();
    }

    public void onPause() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            // autoPlay is lowered only when there is a player to pause, and raised again by
            // onResume and playAt.
            autoPlay = false;
            currentPlayer.mediaInterface.pause();
            LogUtil.log("PhotoQuickVideoCardAdapter", "onPause, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    public void onResume() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            autoPlay = true;
            currentPlayer.mediaInterface.start();
            LogUtil.log("PhotoQuickVideoCardAdapter", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    public void removeItem(int position) {
        // Example with 3 items: removing index 2 gives currentPosition 1, and removing index 1
        // keeps 1, which is now the following item. Removing the only item pauses it and sets -1,
        // so playAt is skipped below.
        if (position == items.size() - 1) {
            if (position == 0) {
                onPause();
            }
            currentPosition = position - 1;
        } else if (position < items.size() - 1) {
            currentPosition = position;
        }

        items.remove(position);
        playersByPosition.clear();
        notifyDataSetChanged();

        // playAt runs right after notifyDataSetChanged, before the rebind. The old
        // playersByPosition entries are cleared, so it only pauses the previous player, and the
        // rebind starts the card at currentPosition.
        if (currentPosition >= 0 && currentPosition < items.size()) {
            playAt(currentPosition);
        }
    }

    /**
     * 切换到指定position的视频并自动播放
     *
     * @param position 需要播放的视频的position
     */
    public void playAt(int position) {
        // Set first, so that if the target is not bound yet, the coming bind starts it because its
        // position matches.
        currentPosition = position;

        // 重置播放器为暂停状态
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            // Rewinding before pausing means that a card the user returns to starts from the
            // beginning.
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();
            LogUtil.log("PhotoQuickVideoCardAdapter", "resetPlayer, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }

        if (position >= 0) {
            // Returns null for a position that has no bound player; currentPlayer then stays null
            // until onBindViewHolder assigns it.
            QuanPlayer quanPlayer = playersByPosition.get(position);
            currentPlayer = quanPlayer;
            if (currentPlayer != null) {
                autoPlay = true;
                currentPlayer.startButton.performClick();
            }
        }
    }


    @Override
    public void onAutoComplete() {
        LogUtil.log("PhotoQuickVideoCardAdapter", "onAutoComplete, currentPlayer = " + currentPlayer);
        if (currentPlayer != null) {
            // When a card finishes, its start button is clicked again on the active player,
            // restarting playback.
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onResetComplete(long playToken) {
    }

    @Override
    public void onStatePreparing() {
    }

    @Override
    public void onStatePlaying() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operation", "play");
        // Playing and paused states are reported under the same event id, told apart by the
        // operation value.
        StatUtil.onEvent(65019011, params);
    }

    @Override
    public void onStatePause() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operation", "stop");
        StatUtil.onEvent(65019011, params);
    }

    @Override
    public void onDetachWindow(boolean isRelease) {

    }

    @Override
    public void onProgress(int progress, long current, long duration) {

    }
}
