/*
 * Shows music choices as icons with titles, where the first entry is a fixed "none" choice. A
 * click clears every item's selected flag, marks the clicked item, rebinds all rows, and then
 * calls onNoneSelected for position 0 or onMusicSelected for any other position. Download progress
 * is tracked by per-item loading flags that setItemLoading may change from other threads, with the
 * row refresh posted to the UI handler.
 */
package cn.galvivo.modules.short_video_record.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.utilcode.util.DensityUtils2;
import cn.galvivo.im.view.CircleImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

public class MusicSelectAdapter extends BaseQuickAdapter<MusicSelectAdapter.MusicSelectItem, BaseViewHolder> {

    public MusicSelectListener listener;
    /**
     * Starts at 0, the "none" entry, and is overwritten with each clicked position.
     */
    volatile public int selectedPosition = 0;

    public static class MusicSelectItem {
        public MusicNetBeanResponse.MusicBean music;
        public boolean selected;
        /**
         * Written by setItemLoading, possibly off the UI thread, and read when the row is bound.
         */
        public volatile boolean loading;
    }

    public interface MusicSelectListener {
        void onNoneSelected();

        void onMusicSelected(MusicSelectItem item, int position);
    }

    public MusicSelectAdapter(@Nullable List data, MusicSelectListener listener) {
        super(2131559710, data);
        this.listener = listener;
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                List<MusicSelectItem> datas = adapter.getData();
                MusicSelectItem musicItem = datas.get(position);
                // All flags are cleared before the clicked one is set, so at most one item is
                // drawn as selected.
                for (MusicSelectItem musicSelectItem : datas) {
                    musicSelectItem.selected = false;
                }
                musicItem.selected = true;
                notifyDataSetChanged();
                if (position == 0) {
                    MusicSelectAdapter.this.listener.onNoneSelected();
                } else {
                    MusicSelectAdapter.this.listener.onMusicSelected(musicItem, position);
                }
            }
        });
    }

    @Override
    public void convert(BaseViewHolder helper, MusicSelectItem item) {
        int position = getData().indexOf(item);
        TextView title = (TextView) helper.getView(2131369809);
        title.setSelected(true);
        title.setText(item.music.name);
        CircleImageView pic = (CircleImageView) helper.getView(2131364381);
        // The first row always shows a fixed image instead of loading an artist icon.
        if (position == 0) {
            pic.setImageResource(2131232148);
        } else {
            ImageLoader.loadImageWithDefaults(getContext(), item.music.artist_icon, 2131232149, pic);
        }
        // A selected item gets a 2dp border and red title; any other item has no border and a
        // white title, resetting recycled views.
        if (item.selected) {
            pic.setBorderWidth(DensityUtils2.dp2px(2.0F));
            title.setTextColor(Color.parseColor("#fa3c48"));
        } else {
            pic.setBorderWidth(0);
            title.setTextColor(Color.parseColor("#ffffff"));
        }
        DownLoadProgressView progressView = helper.getView(2131362916);
        // The progress view's animation is started or stopped to match the flag on every bind.
        if (item.loading) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.setVisibility(View.GONE);
            progressView.stopAnimation();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Matches by reference, not equals, and clears the selected flag of the matching item as a
     * side effect; for example, a bean held by the third item returns 2, and a null or unmatched
     * bean returns -1.
     */
    public int indexOfMusic(MusicNetBeanResponse.MusicBean music) {
        if (music == null) {
            return -1;
        }
        int len = 0;
        for (MusicSelectItem item : getData()) {
            if (item.music == music) {
                item.selected = false;
                return len;
            }
            len += 1;
        }
        return -1;
    }

    /**
     * The method is synchronized, so concurrent calls run one at a time, and the row refresh is
     * posted to the UI handler so the notification runs on the main thread.
     */
    synchronized public void setItemLoading(final int position, boolean loading) {
        MusicSelectItem item = getItem(position);
        item.loading = loading;
        MyApplication.getUiHandler().post(() -> refreshItem(position));
    }

    private void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
