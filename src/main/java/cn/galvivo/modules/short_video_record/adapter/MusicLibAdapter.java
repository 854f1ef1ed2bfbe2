/*
 * Adapts a list of music beans into rows that can be expanded one at a time for clipping and
 * applying. setMusicList replaces the rows and appendMusic adds to them, wrapping each bean in an
 * unselected MusicLibItem. When a row is clicked, the previous selection is cleared through
 * selectedItem, the listener gets the full track range, and every row is rebound so that only the
 * selected row shows the clip view and apply button. While loadMoreEnabled is set, binding the
 * second-to-last row asks the listener for more data.
 */
package cn.galvivo.modules.short_video_record.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.view.SVMusicClipView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.TimeFormatUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.LinkedList;
import java.util.List;

public class MusicLibAdapter extends BaseQuickAdapter<MusicLibAdapter.MusicLibItem, BaseViewHolder> {

    /**
     * Pairs a bean with its expansion state; a selected item is drawn with the clip view and apply
     * button instead of its duration text.
     */
    public static class MusicLibItem {
        public MusicNetBeanResponse.MusicBean music;
        public boolean selected;
    }

    public View rootView;
    public MusicLibListener listener;
    /**
     * Points to the one item whose selected flag is currently set, so the click handler can clear
     * that flag when another row is chosen.
     */
    public MusicLibItem selectedItem;
    /**
     * Starts false, so onLoadMore never fires until setLoadMoreEnabled(true) is called.
     */
    public boolean loadMoreEnabled = false;

    public interface MusicLibListener {
        void onApply();

        void onRangeChanged(MusicNetBeanResponse.MusicBean music, int start, int end);

        void onLoadMore();
    }

    public MusicLibAdapter(int layoutResId, List<MusicLibItem> data, MusicLibListener listener) {
        super(layoutResId,  data);
        this.listener = listener;
    }

    /**
     * Returns early and keeps the existing rows when the list fails the non-empty check; otherwise
     * the new items all start with selected false.
     */
    public void setMusicList(List<MusicNetBeanResponse.MusicBean> list) {
        if (!ValidationUtils.isCollectionNotEmpty(list)) {
            return;
        }
        LinkedList<MusicLibItem> items = new LinkedList<>();
        MusicLibItem item;
        for (MusicNetBeanResponse.MusicBean music : list) {
            item = new MusicLibItem();
            item.music = music;
            items.add(item);
        }
        setNewData(items);
    }

    /**
     * Wraps beans the same way as setMusicList but hands them to appendItems, which notifies only
     * the inserted range instead of replacing the data.
     */
    public void appendMusic(List<MusicNetBeanResponse.MusicBean> list) {
        if (!ValidationUtils.isCollectionNotEmpty(list)) {
            return;
        }
        LinkedList<MusicLibItem> items = new LinkedList<>();
        MusicLibItem item;
        for (MusicNetBeanResponse.MusicBean music : list) {
            item = new MusicLibItem();
            item.music = music;
            items.add(item);
        }
        appendItems(items);
    }

    public void appendItems(List<MusicLibItem> list) {
        if (!ValidationUtils.isCollectionNotEmpty(list)) {
            return;
        }
        // The adapter's own list is changed in place, so the inserted items become visible as soon
        // as the range notification runs.
        List<MusicLibItem> mList = getData();
        int start = 0;
        if (mList != null) {
            start = getData().size();
        }
        mList.addAll(list);
        // The new rows start at the old size; for example, 20 old rows plus 10 new ones are
        // inserted at positions 20 to 29.
        notifyItemRangeInserted(start, list.size());
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With 20 rows, binding position 18 triggers the callback; it fires each time that row is
        // bound, and with fewer than two rows the target position is never reached.
        if (loadMoreEnabled && position == getData().size() - 2) {
            // 实现加载更多的回调
            if (listener != null) listener.onLoadMore();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, final MusicLibItem item) {
        // Items without a bean are left unbound.
        if (item == null || item.music == null) {
            return;
        }
        helper.setText(R.id.music_title, item.music.name);
        helper.setText(R.id.author_name, ValidationUtils.isStringNotEmpty(item.music.artist) ? item.music.artist: "未知歌手");
        helper.setText(R.id.music_duration, TimeFormatUtil.formatDuration(item.music.duration));
        // The tag shows only when recommend_audio is exactly "1"; calling equals on the literal
        // also treats a null value as not recommended.
        helper.getView(R.id.recommend_tag).setVisibility("1".equals(item.music.recommend_audio) ? View.VISIBLE : View.GONE);

        final TextView applyBtn = helper.getView(R.id.apply_bgm);
        final SVMusicClipView clipView = helper.getView(R.id.music_clip_view);
        // Only the selected row swaps its duration text for the clip view and apply button.
        if (item.selected) {
            helper.getView(R.id.music_duration).setVisibility(View.GONE);
            clipView.setVisibility(View.VISIBLE);
            // The clip view's range is sized to this track, and every range change is forwarded to
            // the listener together with the bean.
            clipView.setDuration(item.music.duration);
            clipView.setListener(new SVMusicClipView.OnClipChangeListener() {
                @Override
                public void onRangeChanged(int start, int end) {
                    LogUtil.log("MusicLibAdapter", "start = " + start + " end = " + end);
                    listener.onRangeChanged(item.music, start, end);
                }
            });
            applyBtn.setVisibility(View.VISIBLE);
            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onApply();
                        // The toast only appears when a listener is set, after onApply has run.
                        ToastUtil.showShortToast(getContext(), "应用" + item.music.name + "到拍摄中");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            // Rows are recycled, so an unselected row must hide the controls a previously selected
            // row may have shown.
            helper.getView(R.id.music_duration).setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.GONE);
            clipView.setVisibility(View.GONE);
        }

        // The position is found by a list search at bind time, and the handlers below read the
        // item at that position when the event arrives.
        final int position = getData().indexOf(item);
        rootView = helper.getView(R.id.root_view);
        // A selected row consumes its touches, which keeps its click handler from running again,
        // while other rows return false so the click goes through.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (position >= getData().size()) return false;
                MusicLibItem item = getData().get(position);
                if (item.selected) {
                    return true;
                }
                return false;
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A stale position past the end of the data only records the click.
                if (position >= getData().size()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                MusicLibItem clicked = getData().get(position);
                // Keeps a single selection: the clicked item is marked and the earlier one, if
                // different, is cleared.
                clicked.selected = true;
                if (selectedItem != null && selectedItem != clicked) {
                    selectedItem.selected = false;
                }
                selectedItem = clicked;
                // Reports the whole track as the initial range, so a duration of 30 gives 0 to 30.
                listener.onRangeChanged(item.music, 0, item.music.duration);
                // Rebinding every row collapses the old selection and expands the new one.
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
