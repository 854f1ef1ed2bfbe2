/*
 * Lists users with a name and an avatar; tapping a row's invite text hands that user's id, as a
 * string, to the TextCallback. The list is null until setUsers is called, so before then the count
 * is 0 and appendUsers does nothing.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.TextCallback;
import app.util2.ImageLoader;

import java.util.List;

public class InviteSpeechSeatAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<User> users;
    public TextCallback callback;

    public InviteSpeechSeatAdapter(Context context, TextCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return users == null?0:users.size();
    }

    public void appendUsers(List<User> users) {
        if (this.users == null)
            return;
        // New rows go after the existing ones: 10 users plus 5 appended are announced as inserts
        // at positions 10 to 14. addAll writes into the same list that was given to setUsers.
        int start = this.users.size();
        this.users.addAll(users);
        notifyItemRangeInserted(start, users.size());
    }
    public void setUsers(List<User> users){
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof KtvInviteSpeechVh){
            KtvInviteSpeechVh holder = (KtvInviteSpeechVh) viewHolder;
            User user = users.get(i);
            holder.nameView.setText(user.name);
            // A fresh listener is set on every bind, so it carries the user at this position
            // rather than one from a recycled row.
            holder.infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The empty-string concatenation turns the id into the String the callback
                    // takes.
                    callback.onResult("" + user.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ImageLoader.loadImageNoPlaceholder(context, user.icon_url, 0, holder.avatarView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new KtvInviteSpeechVh(LayoutInflater.from(context).inflate(R.layout.ktv_invite_speech_item, viewGroup,false));
    }

    public class KtvInviteSpeechVh extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView infoView;
        public CircleImageView avatarView;

        public KtvInviteSpeechVh(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.ktv_name);
            infoView = itemView.findViewById(R.id.ktv_invite);
            avatarView = itemView.findViewById(R.id.avatar_view);
        }
    }
}
