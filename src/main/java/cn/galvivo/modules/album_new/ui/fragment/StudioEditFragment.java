/*
 * Builds a horizontal, single-item list whose one edit entry opens EditPhotoAndVideoActivity for a
 * result. onCreateView inflates the layout, fills the eventParams map with device, video-type and
 * VIP values, and attaches an EditItemAdapter. The adapter's bound item sends those parameters
 * with its click event. The view holder and adapter are inner classes, which lets them call the
 * fragment's getContext() and getActivity() and read eventParams.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.ui.activity.EditPhotoAndVideoActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import state.FragmentState;

import java.util.HashMap;
import java.util.Map;

public class StudioEditFragment extends BaseFragment {

    /**
     * Parameters sent with the edit click; they are refilled in each onCreateView, so a click sees
     * the values from the latest view creation.
     */
    public Map<String, String> eventParams = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_studio_main, container, false);

        RecyclerView rcView = contentView.findViewById(R.id.test_rc);


        rcView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Concatenating with an empty string stores deviceId, and the VIP value below, as strings.
        eventParams.put("udId", "" + AppConfig.deviceId);
        eventParams.put("videoType", "album");

        // The map outlives the view, so for a logged-out user a vip entry from an earlier creation
        // is removed rather than kept.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            eventParams.remove("vip");
        }

        EditItemAdapter editItemAdapter = new EditItemAdapter();
        rcView.setAdapter(editItemAdapter);

        return contentView;
    }

    /**
     * This override and onFragmentVisibleChange below only delegate to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean forInstantiation, boolean foundAllComponents) {
        super.onFragmentVisibleChange(state, forInstantiation, foundAllComponents);
    }

    public class EditItemViewHolder extends XBaseViewHolder {

        public View hintView;
        public RelativeLayout container;
        public ImageView iconView;
        public TextView descView;
        public ImageView badgeView;

        /**
         * For list items, isItem is true and the child views are looked up here; header holders
         * built from a custom view leave all five fields null.
         */
        public EditItemViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            if (isItem) {
                hintView = itemView.findViewById(R.id.v_hint);
                container = (RelativeLayout) itemView.findViewById(R.id.box_item_container);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                badgeView = (ImageView) itemView.findViewById(R.id.iconBadger);
            }
        }
    }

    /**
     * Inflates layout_edit_item for item holders; getViewHolder wraps a custom header view without
     * looking up item views.
     */
    public class EditItemAdapter extends BaseRecyclerAdapter<EditItemViewHolder> {

        @Override
        public EditItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            return new EditItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_item, parent, false), true);
        }

        @Override
        public EditItemViewHolder getViewHolder(View customHeaderView) {
            return new EditItemViewHolder(customHeaderView, false);
        }

        @Override
        public int getAdapterItemCount() {
            // One entry, so listPosition 0 is the only item to bind.
            return 1;
        }

        @Override
        public void onBindViewHolder(EditItemViewHolder holder, int listPosition, boolean showIntervalLine) {
            // Each holder is first reset to the default look, because holders are reused; position
            // 0 then overrides the hint, icon, label and click action.
            holder.hintView.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
            holder.container.setBackgroundResource(R.drawable.selector_edit_bg);
            holder.descView.setTextColor(Color.parseColor("#dfdfdf"));
            if (listPosition == 0) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.graybox_gengduo_icon_edited20);
                holder.descView.setText("编辑片段");
                // The click opens the edit screen for a result, logs the event with eventParams,
                // then reports the click to Sensors auto-tracking.
                holder.container.setOnClickListener((v) -> {
                    EditPhotoAndVideoActivity.showActivityForResult(getActivity(), true);
                    StatUtil.onEvent(61002006, eventParams);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        }

    }

}
