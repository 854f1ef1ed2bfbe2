/*
 * Shows a user's medals in a RecyclerView, one row each with a logo and a description on the
 * medal's own background colour. Tapping a row follows the medal's route through UnifyJumpHandler
 * when it has one. Otherwise it opens MedalInfoActivity for that medal, passing the user id set by
 * setUserId. setMedals replaces the adapter's own list and rebinds everything.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.UserDetailHonorInfo;
import cn.galvivo.modules.main.ui.activity.MedalInfoActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ColorUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class UserDetailHonourTabMedalAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<UserDetailHonorInfo.Medal> medals;
    /**
     * This stays 0 until setUserId is called. It is read when a row is tapped, not at bind time,
     * so a later setUserId still applies to rows already shown.
     */
    public int userId;

    public UserDetailHonourTabMedalAdapter(Context context) {
        this.context = context;
        this.medals = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The entry is read at the holder's adapter position; a null entry is skipped before any
        // view is touched.
        UserDetailHonorInfo.Medal medal = medals.get(holder.getAdapterPosition());
        if(medal==null){
            return;
        }
        UserDetailHonourTabMedalAdapter.MedalViewHolder viewHolder = (UserDetailHonourTabMedalAdapter.MedalViewHolder) holder;
        ImageLoader.loadImageSimple(context, medal.logo_url, viewHolder.icon);
        viewHolder.desc.setText(medal.desc);
        // The background comes from the medal's color string through ColorUtils.parseColor.
        viewHolder.desc.setBackgroundColor(ColorUtils.parseColor(medal.color));
        // A fresh listener is attached on every bind, so a recycled row always acts on the medal
        // it now shows.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A route takes precedence; only a medal with a null route falls back to the info
                // screen.
                if (medal.route != null) {
                    UnifyJumpHandler.INS.jump(context, medal.route, false);
                } else {
                    // Concatenating with an empty string passes the medal id to the activity as a
                    // String.
                    MedalInfoActivity.showActivity(context, "" + medal.medal_id, userId, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131559549, parent, false);
        return new MedalViewHolder(view);
    }

    public class MedalViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView desc;
        public LinearLayout rootView;

        public MedalViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            icon = view.findViewById(2131364363);
            desc = view.findViewById(2131369761);
        }
    }

    /**
     * The adapter's own list is emptied and refilled; a null argument throws from addAll after the
     * clear.
     */
    public void setMedals(List<UserDetailHonorInfo.Medal> medals) {
        this.medals.clear();
        this.medals.addAll(medals);
        notifyDataSetChanged();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
