/*
 * Shows candidate gift receivers, each with an avatar, a name and either a Lottie animation or a
 * rank label. Tapping a row passes that user's id as a string, avatar URL and name to the
 * ShareCallback. setReceivers replaces the list and redraws every row. The badge logic checks the
 * on-mic flag before the creator flag, and other users see their row position plus one.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import com.airbnb.lottie.LottieAnimationView;

import live.ktv.listener.ShareCallback;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KtvSwitchGiftReceiverAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty; setReceivers may replace it with any list including null, which getItemCount
     * reports as zero items.
     */
    public List<User> receivers;

    public Context context;
    public ShareCallback listener;

    public KtvSwitchGiftReceiverAdapter(Context context, ShareCallback listener) {
        this.context = context;
        receivers = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return receivers == null ? 0 : receivers.size();
    }

    public void setReceivers(List<User> receivers) {
        this.receivers = receivers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof KtvSwitchGiftReceiverVh)) return;

        final KtvSwitchGiftReceiverVh vh = (KtvSwitchGiftReceiverVh) holder;

        final User receiver = receivers.get(position);

        // A null entry returns before any view is touched, so the holder keeps whatever it showed
        // for its previous position.
        if (receiver == null) return;

        //头像
        ImageLoader.loadImageSimple(context, receiver.icon_url, vh.avatarView);

        //排名/动画
        if (receiver.isOnMic) {
            // isOnMic is checked first, so it wins even when isCreator is also true. Every branch
            // sets the visibility of both animationView and rankView, so recycled rows never show
            // both.
            vh.animationView.setVisibility(View.VISIBLE);
            vh.rankView.setVisibility(View.GONE);
        } else if (receiver.isCreator) {
            vh.animationView.setVisibility(View.GONE);
            vh.rankView.setVisibility(View.VISIBLE);
            vh.rankView.setText("房主");
        } else {
            vh.animationView.setVisibility(View.GONE);
            vh.rankView.setVisibility(View.VISIBLE);
            // The rank counts every row, including on-mic and creator rows: a plain user at
            // position 3 shows 4.
            vh.rankView.setText((position + 1) + "");
        }

        //昵称
        vh.nameView.setText(receiver.name);

        //点击监听
        vh.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric id is turned into a string by concatenation; receiver is captured at
                // bind time.
                listener.onShare(receiver.id + "", receiver.icon_url, receiver.name);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131559978, parent, false);
        return new KtvSwitchGiftReceiverVh(view);
    }

    public class KtvSwitchGiftReceiverVh extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public LottieAnimationView animationView;
        public TextView rankView;
        public TextView nameView;
        public RelativeLayout clickLayout;

        public KtvSwitchGiftReceiverVh(View view) {
            super(view);

            avatarView = view.findViewById(2131363657);
            rankView = view.findViewById(2131369971);
            nameView = view.findViewById(2131370355);
            animationView = view.findViewById(2131362050);
            clickLayout = view.findViewById(2131367366);
        }
    }
}
