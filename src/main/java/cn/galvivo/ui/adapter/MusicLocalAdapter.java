/*
 * Reuses MusicAdapter for local music and adds an extra add row after the tracks while isAllLoaded
 * is false. Binding that row shows only its add button, and tapping it calls
 * MusicActionListener.onAddClick. Every other row and click falls through to MusicAdapter.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.media6.SearchPresenter;

/**
 *<pre>
 * 手机本地音乐
 *
 *
 *</pre>
 */
public class MusicLocalAdapter extends MusicAdapter {
    /**
     * While false, the count includes the add row: 5 tracks give 6 rows, with position 5 being the
     * add row. An empty or null list gives 0 rows and no add row.
     */
    public boolean isAllLoaded;

    public MusicLocalAdapter(Context context, SearchPresenter player, boolean isUploadMode, boolean allowEdit, String sourceTag) {
        super(context, player, isUploadMode, allowEdit, sourceTag);
    }

    @Override
    public void onBindViewHolder(MusicAdapter.MusicViewHolder holder, int position, boolean isItem) {
        // The last position is the extra add row when not all is loaded. It has no bean, so
        // super.onBindViewHolder must not run for it.
        if (!isAllLoaded && position == getAdapterItemCount() - 1) {
            // Everything except the add button is hidden. When the holder is later reused for a
            // track row, the parent's binding makes these views visible again.
            holder.containerView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.artistText.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.GONE);
            holder.playingIndicator.setVisibility(View.GONE);
        } else {
            super.onBindViewHolder(holder, position, isItem);
        }
    }

    @Override
    public int getAdapterItemCount() {
        // The parent's load-more check uses this count, so the add row shifts the row ten from the
        // end by one.
        return ValidationUtils.isCollectionNotEmpty(musicList) ?
                (isAllLoaded ? musicList.size() : musicList.size() + 1) : 0;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the add button is handled here; row taps fall through to the parent's selection
        // logic.
        switch (v.getId()) {
            case R.id.music_add:
                if (musicActionListener != null) {
                    musicActionListener.onAddClick();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
