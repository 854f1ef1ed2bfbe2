/*
 * Shows mic-seat background photos in a list whose first slot is an add button and whose other
 * slots show a photo with a delete button. Photos can be appended with addPhoto, replaced with
 * setPhotos, read back with getPhotos, or removed from inside a row. Row position indexes the
 * photos list directly, so element 0 lines up with the add slot and is never drawn as a photo.
 * Tapping add calls MicBgListener.onAddClick, and each image comes from a local file under
 * AppConfig.externalDir when one exists, otherwise from the photo's url.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.util2.ImageLoader;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.MicBgListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 麦位背景适配器
 */
public class KtvMicBgAdapter extends RecyclerView.Adapter {

    private Context context;
    private MicBgListener listener;
    private List<ConnectBG.Photo> photos;

    public KtvMicBgAdapter(Context context, MicBgListener listener) {
        this.context = context;
        this.listener = listener;
        photos = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so only position 0 gets the add layout and holders
        // are never recycled between different positions.
        return position;
    }

    /**
     * Duplicates are detected with List.contains, that is Photo.equals; a new photo is appended
     * and announced as a single insert at the old end.
     */
    public void addPhoto(ConnectBG.Photo photo) {
        if (photos == null) return;
        if (photos.contains(photo)) return;
        int oldCount = photos.size();
        photos.add(photo);
        notifyItemRangeInserted(oldCount, 1);
    }

    /**
     * Returns the held list itself, so edits by the caller change what the adapter shows, without
     * any notification.
     */
    public List<ConnectBG.Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<ConnectBG.Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * NO_POSITION, which getAdapterPosition returns when the holder has no current position, is
     * ignored. The removal is announced before the element is taken out, but both happen in the
     * same call, so the list is already updated when RecyclerView next reads it.
     */
    public void removePhoto(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        notifyItemRemoved(position);
        photos.remove(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof KtvMicAddVh) {
            ((KtvMicAddVh) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    listener.onAddClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (holder instanceof KtvMicBgVh) {
            final KtvMicBgVh vh = (KtvMicBgVh) holder;

            // Prefers a local copy: the path formed from externalDir and photo_path is checked on
            // disk, and the remote photo_url is loaded only when that file is missing.
            String photo_path = photos.get(position).photo_path;
            File file = new File(AppConfig.externalDir + photo_path);
            if (file.exists()) {
                ImageLoader.loadLocalFileCropped(context, AppConfig.externalDir + photo_path,
                        2131233922, vh.photoView);
            } else {
                ImageLoader.loadImageSimple(context, photos.get(position).photo_url, vh.photoView);
            }

            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Uses the holder's current adapter position rather than the captured bind
                    // position, because earlier removals shift rows without rebinding them.
                    removePhoto(vh.getAdapterPosition());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // the first position holds the "add" item
        if (viewType == 0) {
            View view = inflater.inflate(2131559979, parent, false);
            holder = new KtvMicAddVh(view);
        } else {
            View view = inflater.inflate(2131559980, parent, false);
            holder = new KtvMicBgVh(view);
        }
        return holder;
    }

    public class KtvMicBgVh extends RecyclerView.ViewHolder {

        private ImageView deleteButton;
        private ImageView photoView;

        public KtvMicBgVh(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(2131363806);
            photoView = itemView.findViewById(2131363824);
        }
    }

    public class KtvMicAddVh extends RecyclerView.ViewHolder {

        private RelativeLayout container;

        public KtvMicAddVh(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }
}
