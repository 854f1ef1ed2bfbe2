/*
 * Shows the chosen media as small thumbnails, with a duration label on videos and a delete icon,
 * and keeps the shared selection lists in step when an item is deleted. setMediaList supplies the
 * list and rebinds every row. Tapping the delete icon calls removeItem, which renumbers and
 * removes the item in the selection list chosen by sourceType, posts two EventBus events around
 * that change and then clears the item's selectNum. removeItem never edits the adapter's own
 * mediaList, so the rows change only when setMediaList is called again.
 */
package cn.galvivo.modules.short_film.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectedMaterialAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<MediaInfo> mediaList;
    /**
     * removeItem also accepts "source_album", which edits MediaSingleInstance's selection list;
     * any other value only posts the two events and resets selectNum.
     */
    public String sourceType;  // "main" 主界面选择的素材"; "add" 补充素材界面选择的素材

    public SelectedMaterialAdapter(Context context, String sourceType) {
        this.context = context;
        this.sourceType = sourceType;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    /**
     * Swaps in the list by reference and rebinds all rows; null is allowed and gives zero rows.
     */
    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns before anything is set, so a recycled holder keeps what it showed
        // last.
        if (null == mediaList.get(position)) return;

        SelectedMaterialItemVH vh = (SelectedMaterialItemVH) holder;
        MediaInfo media = mediaList.get(position);

        ImageLoader.loadImageWithCrossFade(context,
                media.imagePath, R.drawable.ic_bgm_placement,
                vh.thumbImage);
        // Only items whose type is "type_video" show a duration; the duration is cast to int
        // before it is formatted.
        if ("type_video".equals(media.type)) {
            vh.durationText.setVisibility(View.VISIBLE);
            vh.durationText.setText(AppUtil.intToStringTime((int) media.duration, false));
        } else {
            vh.durationText.setVisibility(View.GONE);
        }
        // The listener captures this row's MediaInfo, so a tap removes the item bound here even if
        // positions have shifted since.
        vh.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                removeItem(media);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_material_small_18_bf9ae1, parent, false);
        return new SelectedMaterialItemVH(itemView);
    }

    public final void removeItem(MediaInfo mediaInfo) {
        // Posted first, while the item still carries its old selectNum, before any renumbering.
        EventBus.getDefault().post(new RefreshTabSelectedMaterialEvent("", mediaInfo.selectNum));
        if ("main".equals(sourceType)) {
            // 是主界面的选择
            for (int i = mediaInfo.selectNum; i < ShortFilmSelectorManager.INSTANCE.selectMediaList.size(); i++) {
                MediaInfo mediaInfoTmp = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(i);
                if (mediaInfoTmp.selectNum > 0) {
                    mediaInfoTmp.selectNum = mediaInfoTmp.selectNum - 1;
                }
            }
            ShortFilmSelectorManager.INSTANCE.selectMediaList.remove(mediaInfo);
        } else if ("add".equals(sourceType)) {
            // 是补充素材界面的选择
            for (int i = 0; i < ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size(); i++) {
                MediaInfo mediaInfoTmp = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.get(i);
                if (mediaInfoTmp.selectNum > mediaInfo.selectNum) {
                    mediaInfoTmp.selectNum = mediaInfoTmp.selectNum - 1;
                }
            }
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.remove(mediaInfo);
        } else if ("source_album".equals(sourceType)) {
            // 是相册界面的选择
            for (int i = mediaInfo.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                MediaInfo mediaInfoTmp = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                if (mediaInfoTmp.selectNum > 0) {
                    mediaInfoTmp.selectNum = mediaInfoTmp.selectNum - 1;
                }
            }
            MediaSingleInstance.INSTANCE.selectMediaList.remove(mediaInfo);
        }

        // Posted once the shared list has changed; the removed item's selectNum is cleared only
        // after both events have gone out.
        EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
        mediaInfo.selectNum = 0;
    }

    /**
     * Looks up its three views once, so binding does no view searches.
     */
    public class SelectedMaterialItemVH extends RecyclerView.ViewHolder {
        private RoundRectImageView thumbImage;
        private TextView durationText;
        private ImageView deleteIcon;

        public SelectedMaterialItemVH(@NonNull View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.thumb_image);
            durationText = itemView.findViewById(R.id.duration_text);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
        }
    }
}
