/*
 * Shows the ordered queue of KTV singers in a RecyclerView, one row per KtvMicInOrderInfo.Player,
 * with avatar, name, diamond count, an optional song and tag, and a crown on the first row. The
 * player list is the only data source: setPlayers swaps it and redraws everything, while
 * appendPlayers adds to its end and announces just the new range. Each bind sets every view's
 * visibility in both branches and reattaches the click listeners, so a recycled row keeps nothing
 * from an earlier position. Taps on the setting, set-top, gift and avatar views go to the
 * KtvSpeechListener given at construction, together with the player's user data.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.util.ValidationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;
import live.ktv.listener.KtvSpeechListener;

import java.util.ArrayList;
import java.util.List;

public class MicInOrderAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list; setPlayers may replace it with null, which getItemCount reports as
     * zero and appendPlayers then ignores.
     */
    public List<KtvMicInOrderInfo.Player> players;
    public Context context;
    public KtvSpeechListener listener;
    /**
     * Fixed at construction; decides on each row whether the setting button or the set-top button
     * can appear.
     */
    public boolean isHost;

    public MicInOrderAdapter(Context context,boolean isHost, KtvSpeechListener listener) {
        this.context = context;
        this.isHost = isHost;
        this.players = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return null == players ? 0 : players.size();
    }

    /**
     * Adds players after the current ones. oldSize is read before addAll so the inserted range
     * starts at the old end: with 3 rows and 2 new players it notifies (3, 2), meaning positions 3
     * and 4. When the list is null the call returns without adding or notifying.
     */
    public void appendPlayers(List<KtvMicInOrderInfo.Player> players) {
        if (null == this.players) {
            return;
        }

        int oldSize = this.players.size();

        this.players.addAll(players);

        notifyItemRangeInserted(oldSize, players.size());
    }

    /**
     * Stores the given list itself, not a copy, so a later appendPlayers adds into the caller's
     * list; notifyDataSetChanged then rebinds every row.
     */
    public void setPlayers(List<KtvMicInOrderInfo.Player> players) {
        this.players = players;

        notifyDataSetChanged();
    }

    // From 10000 on, the count is shown in units of 万 with two decimals
    public final String formatCount(int count) {
        // Integer division by 100 drops the last two digits before scaling, so the value is
        // truncated, not rounded: 123456 becomes 1234, then 12.34, shown as "12.34万"; 120000 gives
        // "12.0万" because the float is printed as is. 9999 stays "9999".
        if (count < 10000) {
            return "" + count;
        } else {
            return count / 100 * 1.f / 100.f + "万";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvMicInOrderPlayerVh) {
            KtvMicInOrderPlayerVh vh = (KtvMicInOrderPlayerVh) holder;

            KtvMicInOrderInfo.Player player = players.get(position);

            // A null entry returns before any view of the row is touched.
            if (null == player) {
                return;
            }

            ImageLoader.loadImageSimple(context, player.user.icon_url, vh.getAvatar());

            // The rank text is one-based: position 0 holds "1" and position 4 holds "5"; the first
            // row then hides it in favour of the crown.
            vh.getRankText().setText("" + (position + 1));

            // The first row gets the crown animation, the rank0 background and the first song
            // colour; every other row gets the numbered rank, the rank1 background and the second
            // colour.
            if (0 == position) {
                vh.getCrownAnimation().setVisibility(View.VISIBLE);
                vh.getRankText().setVisibility(View.GONE);

                vh.getRankBackground().setBackgroundResource(R.mipmap.icon_song_room_ktv_mic_inorder_rank0);
                vh.getSongText().setTextColor(Color.parseColor("#FF1BC299"));
            } else {
                vh.getCrownAnimation().setVisibility(View.GONE);
                vh.getRankText().setVisibility(View.VISIBLE);

                vh.getRankBackground().setBackgroundResource(R.mipmap.icon_song_room_ktv_mic_inorder_rank1);
                vh.getSongText().setTextColor(Color.parseColor("#FF999999"));

            }

            // A non-empty song name decides the visibility of both the rank background and the
            // song text; the background drawable chosen above stays set even while hidden.
            if (null != player.song && ValidationUtils.isStringNotEmpty(player.song.name)) {
                vh.getRankBackground().setVisibility(View.VISIBLE);
                vh.getSongText().setVisibility(View.VISIBLE);
                vh.getSongText().setText(player.song.name);
            } else {
                vh.getRankBackground().setVisibility(View.GONE);
                vh.getSongText().setVisibility(View.GONE);
            }

            vh.getNameText().setText(player.user.name);

            //Tag
            if (ValidationUtils.isStringNotEmpty(player.tag_url)) {
                vh.getTagImage().setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, player.tag_url, 0, vh.getTagImage());
            } else {
                vh.getTagImage().setVisibility(View.GONE);
            }

            vh.getDiamondsText().setText(formatCount(player.user.diamonds));

            // Hosts see the setting button on every row and never the set-top button; other
            // viewers never see the setting button and see set-top only from position 2, the third
            // row, onward.
            if(isHost){
                vh.getSettingButton().setVisibility(View.VISIBLE);
                vh.getSettopButton().setVisibility(View.GONE);
            }else {
                vh.getSettingButton().setVisibility(View.GONE);
                if(position > 1){
                    vh.getSettopButton().setVisibility(View.VISIBLE);
                } else {
                    vh.getSettopButton().setVisibility(View.GONE);
                }
            }

            // Listeners are replaced on every bind and capture this bind's position and player.
            // The setting callback receives whether the row is at position 2 or later, plus the
            // user id.
            vh.getSettingButton().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    listener.onClickSetting(position > 1,player.user.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            vh.getSettopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    listener.onClickSettop(player.user.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            vh.getGiftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a listener the tap is still reported to the analytics helper before
                    // returning.
                    if(listener == null){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Only for the first row is the user's isOnMic flag set to true, on the shared
                    // player object, before the user is handed to the listener; other rows pass
                    // the flag unchanged.
                    if(position == 0){
                        player.user.isOnMic = true;
                    }
                    listener.onClickSendGift(player.user);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            vh.getAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The user id is forwarded only when a listener exists; the tap is tracked
                    // either way.
                    if(null != listener){
                        listener.onClickUserIcon(player.user.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only this one holder type is ever created, so the instanceof check in onBindViewHolder
        // always passes.
        return new KtvMicInOrderPlayerVh(LayoutInflater.from(context).inflate(R.layout.ktv_mic_inorder_item, parent, false));
    }

    /**
     * Holds the row's views, each looked up once by id from ktv_mic_inorder_item when the holder
     * is created, so binds need no repeated findViewById.
     */
    public class KtvMicInOrderPlayerVh extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView rankText;
        public TextView nameText;
        public TextView diamondsText;
        public ImageView rankBackground;
        public ImageView tagImage;
        public ImageView settingButton;
        public ImageView settopButton;
        public ImageView giftButton;
        public TextView songText;
        public LottieAnimationView crownAnimation;

        public KtvMicInOrderPlayerVh(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_ktv_avatar);
            rankText = itemView.findViewById(R.id.tv_ktv_rank);
            nameText = itemView.findViewById(R.id.tv_name);
            diamondsText = itemView.findViewById(R.id.tv_ktv_diamonds);

            rankBackground = itemView.findViewById(R.id.iv_ktv_rank_background);
            tagImage = itemView.findViewById(R.id.iv_ktv_resus_icon);
            settingButton = itemView.findViewById(R.id.iv_ktv_button_setting);
            settopButton = itemView.findViewById(R.id.iv_ktv_button_settop);
            giftButton = itemView.findViewById(R.id.iv_ktv_button_gift);
            songText = itemView.findViewById(R.id.tv_ktv_song);
            crownAnimation = itemView.findViewById(R.id.animation_ktv_rank0_crown);
        }

        public CircleImageView getAvatar() {
            return avatar;
        }

        public TextView getRankText() {
            return rankText;
        }

        public ImageView getGiftButton() {
            return giftButton;
        }

        public LottieAnimationView getCrownAnimation() {
            return crownAnimation;
        }

        public ImageView getRankBackground() {
            return rankBackground;
        }

        public TextView getSongText() {
            return songText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getTagImage() {
            return tagImage;
        }

        public TextView getDiamondsText() {
            return diamondsText;
        }
        public ImageView getSettingButton() { return settingButton; }
        public ImageView getSettopButton() { return settopButton; }

    }
}
