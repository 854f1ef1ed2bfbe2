/*
 * Shows template video cards, each with a title, a description and a QuanPlayer whose frame is
 * sized to 9:16 from the screen height. Binding starts the card at selectedPosition and stores
 * each bound player in players under its position. selectPosition rewinds and pauses
 * currentPlayer, then starts the player stored for the new index. pause and resume act only on
 * currentPlayer. The adapter listens for completion on every player and then presses
 * currentPlayer's start button again.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.TemplateCategoryBean;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import java.util.HashMap;
import java.util.List;

import app.util2.ImageLoader;

public class TemplateCardAdapter extends RecyclerView.Adapter<TemplateCardAdapter.ViewHolder> implements QuanPlayer.AutoCompleteListener{
    public Context context;
    public List<TemplateCategoryBean.Template> templates;
    /***
     * 屏幕高度
     */
    public int screenHeight;

    /**
     * Position of the card that starts playing when it is bound. It starts at 0 and is changed
     * only by selectPosition.
     */
    public int selectedPosition;
    /**
     * Player that pause, resume, selectPosition and onAutoComplete act on. It stays null until the
     * selected card is bound or selectPosition finds a stored player.
     */
    public QuanPlayer currentPlayer;
    /**
     * Players keyed by the position they were bound to. Entries are never removed, so when a
     * holder is recycled its player stays under the old key as well as the new one.
     */
    public HashMap<Integer, QuanPlayer> players;

    public TemplateCardAdapter(Context mContext, List<TemplateCategoryBean.Template> dataList) {
        super();

        this.context = mContext;
        this.templates = dataList;
        this.selectedPosition = 0;
        players = new HashMap<>();
        // Read once here; adjustItemSize derives every card's height from it.
        screenHeight = AppUtil.getScreenHeight(context);
    }

    @Override
    public int getItemCount() {
        if (templates == null) {
            return 0;
        }
        return templates.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TemplateCategoryBean.Template templateBean = this.templates.get(position);
        holder.titleView.setText(templateBean.name);
        holder.descView.setText(templateBean.templateDesc);
        // 调整视频尺寸
        adjustItemSize(holder);
        // A new data source is set on every bind because a recycled holder may still hold another
        // template's video.
        holder.player.setUp(new JZDataSource(templateBean.mp4Url), 0, JZMediaExo.class);
        // This adapter is the listener for every card, so any completion ends up in
        // onAutoComplete, which acts on currentPlayer rather than on the player that finished.
        holder.player.setAutoCompleteListener(this);
        holder.player.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.player.setTouchMoveEnable(false);
        ImageLoader.loadImageSimple(context, templateBean.mp4_logo_url, holder.player.posterImageView);
        // 默认第一个播放
        if (position == this.selectedPosition) {
            holder.player.startButton.performClick();
            currentPlayer = holder.player;
        }
        // Recording happens after the start check, so selectPosition can only reach players of
        // rows that have already been bound.
        players.put(position, holder.player);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131559718, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /***
     * 调整视频尺寸
     */
    public final void adjustItemSize(ViewHolder holder) {
        // Worked example: on a 2340 px screen at density 3, dp2px(284) is 852, so height is 1488
        // and width is 1488*9/16 = 837 after int truncation.
        int height = screenHeight - AppUtil.dp2px(284f);
        int width = (int) (height * 1.0 * 9 / 16);
        ViewGroup.LayoutParams layoutParams = holder.player.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        holder.player.setLayoutParams(layoutParams);

        // Only the width of the mask is changed, so it matches the video width and keeps the
        // height set by its layout.
        ViewGroup.LayoutParams layoutParams1 = holder.maskView.getLayoutParams();
        layoutParams1.width = width;
        holder.maskView.setLayoutParams(layoutParams1);

        // This is a static setting on Jzvd, so it applies to every player, not just this card's.
        Jzvd.setVideoImageDisplayType(2);
    }

    /***
     * 暂停播放
     */
    public void pause() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.pause();
            LogUtil.d("TemplateCardAdapter", "onPause, currentPlayer.mediaInterface = "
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
            LogUtil.d("TemplateCardAdapter", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }


    /**
     * The old player is stopped before the new one is looked up. Seeking to 0 first means a card
     * the user returns to starts from the beginning.
     */
    public void selectPosition(int index) {
        this.selectedPosition = index;
        // 重置当前播放
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();
            LogUtil.d("TemplateCardAdapter", "resetPlayer, currentPlayer.mediaInterface = "
                    + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
        // 切换到选中的视频
        if (index >= 0) {
            currentPlayer = players.get(index);
            // 播放
            if (currentPlayer != null) {
                currentPlayer.startButton.performClick();
            }
        }
    }

    @Override
    public void onAutoComplete() {
        LogUtil.d("TemplateCardAdapter", "onAutoComplete, currentPlayer = "
                + currentPlayer);
        if (currentPlayer != null) {
            currentPlayer.startButton.performClick();
        }
    }

    /**
     * The adapter has nothing to do for a reset or a window detach.
     */
    @Override
    public void onResetComplete(long positionMills) {

    }

    @Override
    public void onDetachWindow(boolean isLoadingScreen) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public QuanPlayer player;
        public TextView titleView;
        public TextView descView;
        public View maskView;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            player = view.findViewById(R.id.player);
            titleView = view.findViewById(R.id.title);
            descView = view.findViewById(R.id.desc);
            maskView = view.findViewById(R.id.mask_layer);
        }
    }
}
