/*
 * Shows a group's zone images in a RecyclerView, or a single placeholder cell when the list is
 * null or empty. Every image and the placeholder use the adapter itself as click listener. Any tap
 * therefore logs an event with the group id and opens NewGroupZoneActivity with the group id,
 * whether groupType equals 3, and canEdit.
 */
package cn.galvivo.modules.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.group.activity.NewGroupZoneActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailZoneAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public Context context;
    public String groupId;
    public List<String> images;
    public boolean canEdit;
    public int groupType;




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(2131559363, null);
        return new GroupDetailZoneHolder(view);
    }

    @Override
    public int getItemCount() {
        // Example: null or an empty list gives 1 cell, the placeholder, while a list of 4 URLs
        // gives 4 cells.
        return images == null || images.size() == 0 ? 1 : images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupDetailZoneHolder zoneHolder = (GroupDetailZoneHolder) holder;
        // Uses the same emptiness test as getItemCount, so position 0 never indexes an empty list.
        if (images == null || images.size() == 0) {
            zoneHolder.imageView.setVisibility(View.GONE);
            zoneHolder.emptyView.setVisibility(View.VISIBLE);
            zoneHolder.emptyView.setOnClickListener(this);
        } else {
            zoneHolder.imageView.setVisibility(View.VISIBLE);
            zoneHolder.emptyView.setVisibility(View.GONE);
            String url = images.get(position);
            ImageLoader.loadImage(context, url, 2131233922,
                    zoneHolder.imageView);
            zoneHolder.imageView.setOnClickListener(this);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 打开团空间
        Map<String,String> map=new HashMap<>();
        map.put("group_id",groupId);
        StatUtil.onEvent(53306018,map);

        // The two false arguments are fixed; only groupType == 3 and canEdit vary from one adapter
        // to another.
        NewGroupZoneActivity.Companion.start(context, groupId, false, false, groupType == 3,canEdit);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public class GroupDetailZoneHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView imageView;
        public LinearLayout emptyView;

        public GroupDetailZoneHolder(View v) {
            super(v);
            imageView = v.findViewById(2131367018);
            emptyView = v.findViewById(2131365924);
        }
    }

    /**
     * images is stored as given and read again on each count and bind.
     */
    public GroupDetailZoneAdapter(Context context, List<String> images, String groupId, int groupType, boolean canEdit) {
        super();
        this.context = context;
        this.images = images;
        this.groupId = groupId;
        this.groupType = groupType;
        this.canEdit = canEdit;
    }

}
