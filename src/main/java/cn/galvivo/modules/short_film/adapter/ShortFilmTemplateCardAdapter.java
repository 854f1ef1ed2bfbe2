/*
 * Shows each template as a video card with its own QuanPlayer and plays only the card at
 * currentPosition. Binding sizes the player to 16:9, loads the template's video and poster,
 * records the player in playerMap and starts it when its position is the current one, and
 * currentPlayer tracks the player that was started. switchToPosition rewinds and pauses the old
 * player and starts the new one from playerMap. pausePlayer and resumePlayer act on
 * currentPlayer's media directly, and a finished video restarts through onAutoComplete.
 */
package cn.galvivo.modules.short_film.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import java.util.HashMap;
import java.util.List;

/**
 * 短影模版视频预览卡片适配器
 */
public class ShortFilmTemplateCardAdapter extends RecyclerView.Adapter<ShortFilmTemplateCardAdapter.ViewHolder> implements QuanPlayer.AutoCompleteListener {

    public Context context;
    public List<ShortFilmTemplateCategoryBean.Template> templates;
    /**
     * The position whose card should play; set it before binding so a card bound later still
     * starts.
     */
    public int currentPosition;
    /**
     * The player last started; null before any bind or after switching to a position that has no
     * bound player.
     */
    public QuanPlayer currentPlayer;
    /**
     * Keyed by adapter position; a recycled holder's earlier entry is dropped when it is bound
     * again, so each player is mapped only to the card it shows.
     */
    public HashMap<Integer, QuanPlayer> playerMap;
    /**
     * Read once in the constructor; a later rotation or resize does not update them.
     */
    public int screenWidth;
    public int screenHeight;

    public ShortFilmTemplateCardAdapter(Context context, List<ShortFilmTemplateCategoryBean.Template> templates) {
        this.context = context;
        this.templates = templates;
        currentPosition = 0;
        playerMap = new HashMap<>();
        screenHeight = AppUtil.getScreenHeight(context);
        screenWidth = AppUtil.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShortFilmTemplateCategoryBean.Template template = templates.get(position);

        adjustPlayerSize(holder);

        // A template_id that is not an int is logged and skipped, and setup goes on without it.
        try {
            holder.player.setPlaceAndVideoId("", Integer.parseInt(template.template_id));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        holder.player.setUp(new JZDataSource(template.mp4Url), 0, JZMediaExo.class);
        // Every bound player reports completion here, but onAutoComplete acts only on
        // currentPlayer.
        holder.player.setAutoCompleteListener(this);
        holder.player.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.player.setTouchMoveEnable(false);
        ImageLoader.loadImageSimple(context, template.mp4_logo_url, holder.player.posterImageView);

        // Clicking the start button begins playback the same way a user tap would.
        if (position == currentPosition) {
            holder.player.startButton.performClick();
            currentPlayer = holder.player;
        }

        playerMap.values().remove(holder.player);
        playerMap.put(position, holder.player);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_template_cover_image, parent, false);
        return new ViewHolder(view);
    }

    // 调整视频尺寸，最终展示16：9的尺寸
    public final void adjustPlayerSize(@NonNull ViewHolder holder) {
        // The width fills the screen unless the 16:9 height would exceed the screen height minus
        // 284dp. Example: 1080x2340 at density 3 gives a limit of 2340−852=1488, so the height is
        // 607 and the width 1080. For 2340x1080 the limit is 228 and 1316 is too tall, so the
        // player is 228 high and 405 wide.
        int maxPlayerHeight = screenHeight - AppUtil.dp2px(284f);
        int playerHeight = (int) (screenWidth * 9.0 / 16.0);
        int playerWidh = screenWidth;
        if (playerHeight > maxPlayerHeight) {
            playerHeight = maxPlayerHeight;
            playerWidh = (int) (playerHeight * 16.0 / 9.0);
        }
        ViewGroup.LayoutParams params = holder.player.getLayoutParams();
        params.height = playerHeight;
        params.width = playerWidh;
        holder.player.setLayoutParams(params);
        // A static Jzvd setting, so it applies to every player and is set again on each bind.
        Jzvd.setVideoImageDisplayType(2);
    }

    @Override
    public void onAutoComplete() {
        LogUtil.log("TemplateCardAdapter", "onAutoComplete, currentPlayer = " + currentPlayer);
        if (null != currentPlayer) {
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onResetComplete(long resetTime) {

    }

    /**
     * Pauses the media directly; does nothing if no player or media is set.
     */
    public void pausePlayer() {
        if (null != currentPlayer && null != currentPlayer.mediaInterface) {
            currentPlayer.mediaInterface.pause();
            LogUtil.log("TemplateCardAdapter", "onPause, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    public void resumePlayer() {
        if (null != currentPlayer && null != currentPlayer.mediaInterface) {
            currentPlayer.mediaInterface.start();

            LogUtil.log("TemplateCardAdapter", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    @Override
    public void onDetachWindow(boolean visible) {
    }

    /**
     * currentPosition is updated first, so if the target card is not bound yet its bind will start
     * it.
     */
    public void switchToPosition(int position) {
        currentPosition = position;
        if (null != currentPlayer && null != currentPlayer.mediaInterface) {
            currentPlayer.mediaInterface.seekTo(0L);
            currentPlayer.mediaInterface.pause();
            LogUtil.log("TemplateCardAdapter", "resetPlayer, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface
                    + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying()
                    + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }

        // A negative position stops the old player but leaves currentPlayer pointing at it.
        if (position >= 0) {
            // Null when no player is bound at that position yet.
            currentPlayer = playerMap.get(position);
            if (null != currentPlayer) {
                currentPlayer.startButton.performClick();
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public QuanPlayer player;
        public RelativeLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            player = itemView.findViewById(R.id.template_video);
        }
    }
}
