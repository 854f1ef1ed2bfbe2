/*
 * Shows two built-in video text styles, ids 0 and 1, and keeps the chosen id in
 * MediaSingleInstance.videoTextStyleId. A tap selects a style at once, stores its id, posts a
 * VideoTextStyleEvent and refreshes the rows. pendingStyle holds a style to return to:
 * restoreSelection sets it from the stored id, getStyleId(false) moves it to the current pick, and
 * applyPendingStyle makes it the selection again and stores its id without posting an event.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.VideoTextStyleEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.StatUtil;

public class SubtitleVideoEffectFragment extends BaseFragment {
    public List<VideoTextStyle> styles;
    public VideoTextStyle selectedStyle;
    public RecyclerView recyclerView;
    public StyleAdapter adapter;
    public Map<String, String> map = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is rebuilt on every view creation, so the flags come only from the stored id
        // via restoreSelection.
        styles = new ArrayList<>();
        VideoTextStyle style = new VideoTextStyle();
        style.styleId = 0;
        styles.add(style);
        style = new VideoTextStyle();
        style.styleId = 1;
        styles.add(style);
        // Runs before the adapter exists, so it only sets flags and never notifies. If the stored
        // id matches neither style, selectedStyle and pendingStyle keep their earlier values,
        // which are null on first creation.
        restoreSelection();
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        map.put("udId", "" + AppConfig.deviceId);
        map.put("videoType","album");
        // The map outlives the view, so vip is removed when no user is logged in to keep an
        // earlier value from being sent.
        if (ServerHandler.getCurrentUser() != null) {
            map.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            map.remove("vip");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new StyleAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    public final void setSelectedStyle(VideoTextStyle style) {
        // Tapping the style that is already selected does nothing and posts no event.
        if (style == selectedStyle) {
            return;
        }
        for (VideoTextStyle textStyle : styles) {
            textStyle.selected = false;
        }
        style.selected = true;
        selectedStyle = style;
        MediaSingleInstance.INSTANCE.videoTextStyleId = selectedStyle.styleId;
        EventBus.getDefault().post(new VideoTextStyleEvent("" + selectedStyle.styleId));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the selected id, or 0 when nothing is selected. Without force it also records the
     * current pick as pendingStyle, so a later applyPendingStyle returns to it.
     */
    public int getStyleId(boolean force) {
        if (force) {
            if (selectedStyle != null) {
                return selectedStyle.styleId;
            }
        } else {
            if (selectedStyle != null) {
                pendingStyle = selectedStyle;
                return selectedStyle.styleId;
            }
        }
        return 0;
    }

    public final void restoreSelection() {
        for (VideoTextStyle style : styles) {
            if (style.styleId == MediaSingleInstance.INSTANCE.videoTextStyleId) {
                style.selected = true;
                selectedStyle = style;
                pendingStyle = selectedStyle;
            }
        }
    }

    public VideoTextStyle pendingStyle;

    /**
     * Does nothing when no pending style is set. Needs onCreateView to have run, since it notifies
     * the adapter. Unlike setSelectedStyle it posts no VideoTextStyleEvent.
     */
    public void applyPendingStyle() {
        if (pendingStyle != null) {
            for (VideoTextStyle style : styles) {
                style.selected = false;
            }
            pendingStyle.selected = true;
            selectedStyle = pendingStyle;
            MediaSingleInstance.INSTANCE.videoTextStyleId = selectedStyle.styleId;
            adapter.notifyDataSetChanged();
        }
    }

    public class StyleAdapter extends BaseRecyclerAdapter<StyleViewHolder> {

        @Override
        public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean safeTyped) {
            return new StyleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_video_text_style, parent, false), true);
        }

        @Override
        public int getAdapterItemCount() {
            return styles.size();
        }

        @Override
        public StyleViewHolder getViewHolder(View view) {
            return new StyleViewHolder(view, false);
        }

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int pos, boolean isSafe) {
            // Only row 0 shows the top divider. The container's selected state follows the style's
            // flag, and thumbnails are loaded only for ids 0 and 1.
            final VideoTextStyle style = styles.get(pos);
            if (pos == 0) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            if (style.selected) {
                holder.container.setSelected(true);
            } else {
                holder.container.setSelected(false);
            }
            if (style.styleId == 0) {
                ImageLoader.loadResourceBitmap(getContext(), R.drawable.thumb_video_text_style_classical_1, holder.thumbnail);
            } else if (style.styleId == 1) {
                ImageLoader.loadResourceBitmap(getContext(), R.drawable.thumb_video_text_style_fashion_1, holder.thumbnail);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The click is logged with the stats map before the style is selected.
                    StatUtil.onEvent(61007014, map);
                    setSelectedStyle(style);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public class StyleViewHolder extends XBaseViewHolder {
        public LinearLayout container;
        public View topDivider;
        public View bottomDivider;
        public ImageView thumbnail;

        /**
         * Child views are looked up only when safeTypeCast is true; otherwise all fields stay
         * null.
         */
        public StyleViewHolder(View view, boolean safeTypeCast) {
            super(view, safeTypeCast);
            if (safeTypeCast) {
                topDivider = view.findViewById(R.id.divider1);
                bottomDivider = view.findViewById(R.id.divider2);
                container = (LinearLayout) view.findViewById(R.id.style_container);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            }
        }
    }

    /**
     * One list entry; selected is the flag the adapter reads, and styleId is the value stored in
     * MediaSingleInstance.
     */
    public class VideoTextStyle {
        public String sampleText = "ABCD123";
        public boolean selected;
        public int styleId;
    }
}
