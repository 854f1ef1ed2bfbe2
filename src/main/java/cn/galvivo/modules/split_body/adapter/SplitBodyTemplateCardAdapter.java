/*
 * Binds each template to a card with a title, a description and a video player sized to a 9:16 box
 * derived from the screen height. One card at a time is selected. selectedIndex decides which card
 * starts playing when bound, currentPlayer holds that card's player, and playerMap keeps the
 * player last bound at each position so switchToPosition can stop the old player and start the new
 * one. pausePlayer and resumePlayer act only on currentPlayer. As every player's completion
 * listener, the adapter restarts currentPlayer when a video ends.
 */
package cn.galvivo.modules.split_body.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import java.util.HashMap;
import java.util.List;

public class SplitBodyTemplateCardAdapter extends RecyclerView.Adapter<SplitBodyTemplateCardAdapter.ViewHolder> implements QuanPlayer.AutoCompleteListener {

    public Context context;
    public List<SplitBodyTemplateCategoryBean.Template> templates;
    /**
     * Position whose card should play; a bind at this index starts playback, and switchToPosition
     * moves it.
     */
    public int selectedIndex;
    public int screenHeight;

    /**
     * Player of the selected card. It becomes null when switchToPosition finds no player mapped
     * for the new position.
     */
    public QuanPlayer currentPlayer;
    /**
     * Position to the player most recently bound there; filled on bind and read by
     * switchToPosition.
     */
    public HashMap<Integer, QuanPlayer> playerMap;


    public SplitBodyTemplateCardAdapter(Context context, List<SplitBodyTemplateCategoryBean.Template> templates) {
        this.context = context;
        this.templates = templates;
        selectedIndex = 0;
        playerMap = new HashMap<>();
        screenHeight = AppUtil.getScreenHeight(context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout playerContainer;
        public QuanPlayer player;
        public TextView titleText;
        public TextView descText;
        public View frameView;

        public ViewHolder(View itemView) {
            super(itemView);
            playerContainer = itemView.findViewById(R.id.container);
            player = itemView.findViewById(R.id.view_player);
            titleText = itemView.findViewById(R.id.tv_title);
            descText = itemView.findViewById(R.id.tv_desc);
            frameView = itemView.findViewById(R.id.iv_frame);
        }
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @NonNull
    @Override
    public SplitBodyTemplateCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SplitBodyTemplateCardAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.rc_split_body_template_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SplitBodyTemplateCardAdapter.ViewHolder holder, int position) {
        SplitBodyTemplateCategoryBean.Template template = templates.get(position);
        holder.titleText.setText(template.name);
        holder.descText.setText(template.templateDesc);


        adjustItemLayout(holder);
        try {
            // A template_id that does not parse as an int is only logged, so the video below is
            // still set up.
            holder.player.setPlaceAndVideoId("", Integer.parseInt(template.template_id));
        } catch (Exception e) {
            LogUtil.error(e);
        }
        holder.player.setUp(new JZDataSource(template.mp4Url), 0, JZMediaExo.class);
        holder.player.setAutoCompleteListener(this);
        holder.player.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.player.setTouchMoveEnable(false);
        ImageLoader.loadImage(context, template.mp4_logo_url, 0, holder.player.posterImageView);

        // Starts the selected card as soon as it is bound, which covers index 0 on first display.
        if (position == selectedIndex) {
            holder.player.startButton.performClick();
            currentPlayer = holder.player;
        }

        playerMap.put(position, holder.player);
    }

    public void pausePlayer() {
        // Pauses without rewinding, so resumePlayer continues from the same point.
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.pause();

            LogUtil.debug("TemplateCardAdapter", "onPause, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying() + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    public void resumePlayer() {
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.start();

            LogUtil.debug("TemplateCardAdapter", "onResume, currentPlayer.startButton = " + currentPlayer.startButton);
        }
    }

    /**
     * Rewinds and pauses the previous player first, so a card shown again starts from the
     * beginning. A negative position only stops the current player. If no player is mapped yet,
     * currentPlayer becomes null and the card starts when bound, because selectedIndex already
     * points to it.
     */
    public void switchToPosition(int position) {
        this.selectedIndex = position;

        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();

            LogUtil.debug("TemplateCardAdapter", "resetPlayer, currentPlayer.mediaInterface = " + currentPlayer.mediaInterface + ", currentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying() + ", currentPlayer.startButton = " + currentPlayer.startButton);
        }

        if (position >= 0) {
            currentPlayer = playerMap.get(position);
            if (currentPlayer != null) {
                currentPlayer.startButton.performClick();
            }
        }
    }

    public final void adjustItemLayout(SplitBodyTemplateCardAdapter.ViewHolder holder) {
        // Example: a 2340px screen at 3x density gives 2340 - 852 = 1488px high and 1488 * 9 / 16
        // = 837px wide.
        int playerHeight = screenHeight - AppUtil.dp2px(284);
        int playerWidth = (int) (playerHeight * 9.0d / 16.0d);

        ViewGroup.LayoutParams layoutParams = holder.player.getLayoutParams();
        layoutParams.height = playerHeight;
        layoutParams.width = playerWidth;
        holder.player.setLayoutParams(layoutParams);

        layoutParams = holder.frameView.getLayoutParams();
        layoutParams.width = playerWidth;
        holder.frameView.setLayoutParams(layoutParams);

        // Static call, so it applies to every Jzvd player and is repeated on each bind.
        Jzvd.setVideoImageDisplayType(2);
    }

    @Override
    public void onAutoComplete() {
        LogUtil.debug("TemplateCardAdapter", "onAutoComplete, currentPlayer = " + currentPlayer);
        if (currentPlayer != null) {
            currentPlayer.startButton.performClick();
        }
    }

    @Override
    public void onDetachWindow(boolean b) {

    }

    @Override
    public void onResetComplete(long time) {

    }
}
