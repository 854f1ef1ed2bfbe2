/*
 * Shows a horizontal, two-entry subtitle toolbar for the album studio and turns taps on its
 * entries into actions. onCreateView inflates the layout, builds the analytics params map and
 * attaches SubTitleAdapter. The adapter's onBindViewHolder resets each recycled row and then fills
 * it by position. Position 0 records an event and opens StudioSubTitleListActivity for a result.
 * Position 1 records an event and calls the SubTitleEffectListener given through
 * setEffectListener, if one is set; the lifecycle and visibility overrides only delegate to
 * BaseFragment.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.ui.activity.StudioSubTitleListActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;

import java.util.HashMap;
import java.util.Map;

public class StudioSubTitleFragment extends BaseFragment {


    public RecyclerView subTitleRecycler;
    public SubTitleAdapter subTitleAdapter;
    /**
     * Optional and null until setEffectListener is called; while it is null, a tap on the second
     * entry sends no stat event and shows nothing, and only the auto-track call runs.
     */
    public SubTitleEffectListener effectListener;
    /**
     * Analytics parameters sent with both tap events. They are rebuilt in each onCreateView, where
     * vip is removed when there is no current user, so a value from an earlier view creation does
     * not linger.
     */
    public Map<String, String> params = new HashMap<>();

    public void setEffectListener(SubTitleEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.album_fragment_studio_subtitle, container, false);

        subTitleRecycler = (RecyclerView) view.findViewById(R.id.subtitle_recycler_view);
        // Horizontal and not reversed, so the two entries sit side by side from the start edge.
        subTitleRecycler.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }
        // The adapter reads params and effectListener from this fragment only when a row is
        // tapped, not when it is created.
        subTitleAdapter = new SubTitleAdapter();
        subTitleRecycler.setAdapter(subTitleAdapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean visible, boolean force) {
        super.onFragmentVisibleChange(state, visible, force);
    }

    /**
     * Binds a fixed set of entries chosen by position rather than from a data list.
     */
    public class SubTitleAdapter extends BaseRecyclerAdapter<SubTitleViewHolder> {

        @Override
        public SubTitleViewHolder getViewHolder(View view) {
            return new SubTitleViewHolder(view, false);
        }

        @Override
        public SubTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isHeader) {
            // Item rows pass isItem true, which makes the holder look up its five child views.
            return new SubTitleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.album_list_item_studio_tool, parent, false), true);
        }

        @Override
        public void onBindViewHolder(SubTitleViewHolder holder, final int position, boolean isHeader) {
            // Reset every row to the plain look first, because rows are recycled. Without this, a
            // row reused from position 0 would keep its visible selected mark.
            holder.selectedMark.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.container.setBackgroundResource(R.drawable.album_ic_studio_proxy_bg);
            holder.label.setTextColor(Color.parseColor("#dfdfdf"));
            // Position 0 is always drawn with the selected mark; position 1 keeps the mark hidden
            // after the reset.
            if (position == 0) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.album_ic_entrance_subtitle);
                holder.label.setText("编辑");
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        StatUtil.onEvent(61002004, params);
                        // The cast needs the fragment to be attached to an Activity host, since
                        // getContext returns that host.
                        StudioSubTitleListActivity.showActivityForResult((Activity) getContext());
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else if (position == 1) {
                holder.icon.setImageResource(R.drawable.album_ic_entrance_subtitle_style);
                holder.label.setText("样式");
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        // The listener is checked at tap time, so one set after binding still
                        // takes effect.
                        if (effectListener != null) {
                            StatUtil.onEvent(61002005, params);
                            effectListener.showSubTitleEffect();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }

        @Override
        public int getAdapterItemCount() {
            // Fixed count; any new position needs a matching branch in onBindViewHolder, or it shows the reset
            // defaults with no click handler.
            return 2;
        }
    }

    /**
     * Holds the child views of a tool row; all five fields stay null when the holder is built with
     * isItem false.
     */
    public class SubTitleViewHolder extends XBaseViewHolder {
        public View selectedMark;
        public RelativeLayout container;
        public ImageView icon;
        public TextView label;
        public ImageView badge;

        public SubTitleViewHolder(View view, boolean isItem) {
            super(view, isItem);
            if (isItem) {
                selectedMark = view.findViewById(R.id.view_mark);
                container = (RelativeLayout) view.findViewById(R.id.studio_tool_container);
                icon = (ImageView) view.findViewById(R.id.iv_icon);
                label = (TextView) view.findViewById(R.id.tv_desc);
                badge = (ImageView) view.findViewById(R.id.iv_badge);
            }
        }
    }

    /**
     * Callback that the second toolbar entry invokes on tap; the host supplies it through
     * setEffectListener.
     */
    public interface SubTitleEffectListener {
        void showSubTitleEffect();
    }
}
