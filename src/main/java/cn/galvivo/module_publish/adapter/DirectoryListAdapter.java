/*
 * Shows a list of upload entries as rows with a 100dp cropped thumbnail, a progress count, a title
 * and a check mark on the entry whose uploaded flag is set. The uploaded flag works as the
 * single-selection marker, and selectedPosition remembers which index carries it. Tapping a row
 * moves the flag to that row, redraws the list and posts the row's title on the default EventBus.
 * setItems must supply the list before rows can bind.
 */
package cn.galvivo.module_publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.publish.media.UploadItem;

import model.text.TextHolder;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryListAdapter.DirectoryHolder> {

    /**
     * Kept by reference, so tap handling writes uploaded flags straight into the caller's
     * UploadItem objects.
     */
    public List<UploadItem> items;
    /**
     * Index of the entry currently flagged, so a tap can clear the old mark without scanning the
     * list.
     */
    public int selectedPosition = 0;
    public Context context;

    public DirectoryListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<UploadItem> items) {
        this.items = items;
        // Reset first so a list with no flagged entry selects index 0; for flags [false, true,
        // true] the scan stops at index 1 because of the break.
        selectedPosition = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).uploaded) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // Full refresh, since the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final DirectoryHolder holder, int position) {
        final UploadItem item = items.get(holder.getAdapterPosition());
        if (item == null) return;
        ImageLoader.loadImageWithSizeAndCrop(context, item.path, R.drawable.placeholder_100_100, DisplayUtils.dpToPx(100.0F), DisplayUtils.dpToPx(100.0F), holder.directoryImage);
        // Concatenated to a String because setText(int) would treat the number as a string
        // resource id.
        holder.countView.setText(item.progress + "");
        holder.directoryName.setText(item.title);
        holder.selectedImage.setVisibility(item.uploaded ? View.VISIBLE : View.GONE);

        // The position is stored in the tag so the listener reads it when clicked rather than
        // capturing it at bind time.
        holder.rootView.setTag(holder.getAdapterPosition());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Move the selection mark to the tapped directory and announce its name
                items.get(selectedPosition).uploaded = false;
                int position1 = (int) view.getTag();
                items.get(position1).uploaded = true;
                selectedPosition = position1;
                // A full refresh redraws both the old and the new check mark.
                notifyDataSetChanged();
                EventBus.getDefault().post(new TextHolder(item.title));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @NonNull
    @Override
    public DirectoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new DirectoryHolder(LayoutInflater.from(context).inflate(R.layout.item_album_directory, parent, false));
    }

    public static class DirectoryHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootView;
        public ImageView directoryImage;
        public TextView directoryName;
        public TextView countView;
        public ImageView selectedImage;

        public DirectoryHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_view);
            directoryImage = itemView.findViewById(R.id.img_directory);
            directoryName = itemView.findViewById(R.id.tv_directoryName);
            countView = itemView.findViewById(R.id.tv_count);
            selectedImage = itemView.findViewById(R.id.img_selected);
        }
    }
}
