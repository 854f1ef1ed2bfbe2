/*
 * Shows the media attached to a bug report as a grid of square tiles. An "add" tile opens album
 * selection, and photo and video tiles open their previews. Each tile's close control removes that
 * tile. Removal also updates the shared MediaCache report instance: its selected list loses the
 * matching entry, the selectNum values of later entries are renumbered, and mode is cleared once
 * nothing is selected. This relies on the selected list being in the same order as mediaList.
 */
package cn.galvivo.module_reportbug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.module_publish.activity.AlbumSelectActivity;
import cn.galvivo.module_publish.activity.PhotoPreviewActivity;
import cn.galvivo.module_publish.activity.PublishVideoPreviewActivity;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.R;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.publish.media.MediaCache;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.util.ToastUtils2;
import app.util2.ViewClickHelper;
import app.util2.ImageLoader;
import app.util2.DisplayUtils;
import app.util2.StringUtil;

public class JiraReportMediaAdapter extends RecyclerView.Adapter<JiraReportMediaAdapter.MediaHolder> {
    public Context context;
    public List<MediaInfo> mediaList;
    /**
     * Three tiles per row from the screen width less 48dp, computed once when the adapter is
     * created. For example, at 1080px wide and density 3, 48dp is 144px, giving (1080-144)/3 =
     * 312px per tile.
     */
    public int itemSize = (ScreenUtils.getScreenWidth() - DisplayUtils.dpToPx(48.0F)) / 3;

    public JiraReportMediaAdapter(Context context) {
        this.context = context;
        mediaList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * Recreates the list if setMediaList(null) left it empty, then announces only the appended
     * position.
     */
    public void addMedia(MediaInfo mediaInfo) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.add(mediaInfo);
        notifyItemInserted(mediaList.size() - 1);
    }

    /**
     * Returns the adapter's own list, so callers see later removals and any change they make shows
     * up in the adapter without a notify call.
     */
    public List<MediaInfo> getMediaItems() {
        return mediaList;
    }

    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        // A null entry returns early, leaving the holder with whatever views and listeners it last
        // had.
        final MediaInfo item = mediaList.get(holder.getAdapterPosition());
        if (item == null) {
            return;
        }
        // The container is forced square on every bind, because recycled holders may come from any
        // size.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        params.width = params.height = itemSize;
        holder.container.setLayoutParams(params);
        if ("add".equals(item.type)) {
            holder.photoContainer.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.photoContainer.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
            if ("video".equals(item.type)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            ImageLoader.loadImageWithCrossFade(context, item.imagePath, R.drawable.placeholder_100_100, holder.itemImage);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if ("add".equals(item.type)) {
                    // Clears the report cache's mode before the album picker opens for the report
                    // key.
                    MediaCache.getJiraReportInstance().mode = "";
                    AlbumSelectActivity.showActivity(context, 0, MediaCache.jiraReportKey);
                } else if ("photo".equals(item.type)) {
                    PhotoPreviewActivity.showActivity(context, item.imagePath, true, false, 0, true);
                } else if ("video".equals(item.type)) {
                    PublishVideoPreviewActivity.showActivity(context, item.videoPath, item.width, item.height, item.imageTempPath, MediaCache.jiraReportKey, true);
                } else {
                    // Any type other than add, photo or video only shows a toast naming that type.
                    ToastUtils2.show("类型错误 " + item.type);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // blocks further clicks on this view for two seconds
                ViewClickHelper.disableClickFor(v, 2000L);

                // Renumbers selection order before removing. With selectNum values 1, 2, 3 and
                // position 1 closed, the loop gives 1, 1, 2. The closed entry is then set to 0 and
                // removed, leaving 1 and 2.
                for (int i = holder.getAdapterPosition(); i < MediaCache.getJiraReportInstance().selected.size(); i++) {
                    MediaCache.getJiraReportInstance().selected.get(i).selectNum--;
                }
                MediaCache.getJiraReportInstance().selected.get(holder.getAdapterPosition()).selectNum = 0;
                MediaCache.getJiraReportInstance().selected.remove(holder.getAdapterPosition());
                // Once the last selection is gone, mode is reset to "", as the add tile also does.
                if (StringUtil.isEmpty(MediaCache.getJiraReportInstance().selected)) {
                    MediaCache.getJiraReportInstance().mode = "";
                }
                // The adapter has not been notified yet, so getAdapterPosition still returns the
                // same index for the removal notice that follows.
                mediaList.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the XML layout params apply before the
        // size override in onBindViewHolder.
        return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_report_bug_media, parent, false));
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final RelativeLayout photoContainer;
        public final ImageView itemImage;
        public final ImageView playIcon;
        public final RelativeLayout closeContainer;
        public final ImageView addIcon;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            photoContainer = itemView.findViewById(R.id.rl_photo);
            closeContainer = itemView.findViewById(R.id.rl_close);
            itemImage = itemView.findViewById(R.id.iv_item);
            playIcon = itemView.findViewById(R.id.img_play);
            addIcon = itemView.findViewById(R.id.img_add);
        }
    }
}
