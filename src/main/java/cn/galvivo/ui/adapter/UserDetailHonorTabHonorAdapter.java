/*
 * Shows a user's honours in a RecyclerView, one row each with a logo, a name and a description.
 * The adapter keeps its own list, which setHonours empties and refills before asking for a full
 * rebind.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.UserDetailHonorInfo;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class UserDetailHonorTabHonorAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<UserDetailHonorInfo.Honour> honours;

    public UserDetailHonorTabHonorAdapter(Context context) {
        this.context = context;
        // The list is owned here and never replaced; setHonours copies entries into it rather than
        // keeping the caller's list.
        this.honours = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return honours.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The entry is read at the holder's adapter position rather than the position argument. A
        // null entry returns before any view is touched.
        UserDetailHonorInfo.Honour honour = honours.get(holder.getAdapterPosition());
        if(honour==null){
            return;
        }
        // The cast holds because onCreateViewHolder only ever creates HonorViewHolder.
        UserDetailHonorTabHonorAdapter.HonorViewHolder viewHolder = (UserDetailHonorTabHonorAdapter.HonorViewHolder) holder;
        ImageLoader.loadImageSimple(context, honour.logo_url, viewHolder.icon);
        viewHolder.title.setText(honour.name);
        viewHolder.desc.setText(honour.desc);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131559546, parent, false);
        return new UserDetailHonorTabHonorAdapter.HonorViewHolder(view);
    }

    public class HonorViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView desc;

        public HonorViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
            desc = view.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Passing null throws NullPointerException from addAll, after the old entries have already
     * been cleared.
     */
    public void setHonours(List<UserDetailHonorInfo.Honour> honours) {
        this.honours.clear();
        this.honours.addAll(honours);
        notifyDataSetChanged();
    }
}
