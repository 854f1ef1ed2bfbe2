/*
 * Lets the user pick photos from the device's images in a four-column grid, numbering each chosen
 * photo by the order it was chosen. onCreate reads the extras, wires the top bar and asks for
 * storage permission. Only on a grant does loadPhotos read the sorted images on a background
 * thread and post them to the UI thread, where photos is replaced and the grid redrawn.
 * onPhotoClick is the only place selectedList changes, and after a change it refreshes the grid
 * and the right button's count. singlePhotoClick, topBarLeftClick and topBarRightClick are hooks
 * for subclasses; here the left one closes the screen and the other two do nothing.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtils2;

/**
 * A photo chooser over the device's photos (the media store, newest first) in a grid. A tap chooses
 * a photo, or unchooses a chosen one; with max_value 1 a tap replaces the choice and is told to
 * singlePhotoClick. Over max_value the tap is refused with a toast. The top bar's left button calls
 * topBarLeftClick (closes), its right button topBarRightClick, where a subclass goes on with
 * selectedList (OldPhotoGalleryActivity). Extras: max_value (1 when absent), place, page.
 */
public class PhotoGalleryActivity extends BaseActivity {

    public TopBar topBar;
    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    /**
     * Grid data in display order; replaced only on the UI thread.
     */
    public final List<MediaInfo> photos = new ArrayList<>();
    /**
     * Chosen photos in the order chosen; a photo's index here plus one is the number shown on its
     * cell.
     */
    public final List<MediaInfo> selectedList = new ArrayList<>();
    /**
     * At 1 or below, a tap replaces the choice instead of adding to it.
     */
    public int maxValue;
    public String place;
    public String page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        maxValue = getIntent().getIntExtra("max_value", 1);
        place = getIntent().getStringExtra("place");
        page = getIntent().getStringExtra("page");

        topBar = findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.photo_gallery_title));
        topBar.getLeftBtn().setText(getString(R.string.photo_gallery_back));
        topBar.getLeftBtn().setOnClickListener(v -> topBarLeftClick());
        topBar.getRightBtn().setOnClickListener(v -> topBarRightClick());
        // Sets the initial label before anything is chosen.
        updateRightButton();

        recyclerView = findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);

        List<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("STORAGE", getString(R.string.photo_gallery_storage_title),
                getString(R.string.photo_gallery_storage_reason)));
        // Photos load only after the grant; on a denial the grid stays empty and a toast explains
        // why.
        PermissionHelper.INSTANCE.request(this, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                loadPhotos();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                ToastUtils2.showShortToast(getString(R.string.photo_gallery_no_permission));
            }
        });
    }

    public final void loadPhotos() {
        new Thread(() -> {
            // The query runs off the UI thread; its result is applied through the UI handler, so
            // photos and the adapter are only touched on one thread.
            List<MediaInfo> loaded = AlbumMediaLoader.getInstance().loadSortedImages();
            MyApplication.getUiHandler().post(() -> {
                // Clearing first makes a repeated load replace the list rather than append to it.
                photos.clear();
                photos.addAll(loaded);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    public void singlePhotoClick() {
    }

    public void topBarLeftClick() {
        finish();
    }

    public void topBarRightClick() {
    }

    public final void onPhotoClick(MediaInfo photo) {
        // Tapping a chosen photo unchooses it, and the numbers of the photos chosen after it shift
        // down by one.
        if (selectedList.contains(photo)) {
            selectedList.remove(photo);
        } else if (maxValue <= 1) {
            selectedList.clear();
            selectedList.add(photo);
            singlePhotoClick();
        } else if (selectedList.size() >= maxValue) {
            ToastUtils2.showShortToast(getString(R.string.photo_gallery_max, maxValue));
            return;
        } else {
            selectedList.add(photo);
        }
        // Redraws every cell, since a removal renumbers each later choice.
        adapter.notifyDataSetChanged();
        updateRightButton();
    }

    public final void updateRightButton() {
        // Plain label when nothing is chosen, else the counted label; e.g. 3 chosen formats it
        // with 3.
        topBar.getRightBtn().setText(selectedList.isEmpty() ? getString(R.string.photo_gallery_next)
                : getString(R.string.photo_gallery_next_count, selectedList.size()));
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            MediaInfo photo = photos.get(position);
            ImageLoader.loadLocalFileCenterCrop(PhotoGalleryActivity.this, photo.imagePath, 0, holder.photoView);
            // indexOf relies on MediaInfo's equality; -1 means not chosen, so the cell shows no
            // number.
            int index = selectedList.indexOf(photo);
            holder.indexView.setSelected(index >= 0);
            holder.indexView.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // The listener captures this position's photo and is replaced whenever the holder is
            // rebound.
            holder.itemView.setOnClickListener(v -> onPhotoClick(photo));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            public final ImageView photoView;
            public final TextView indexView;

            public PhotoHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(R.id.iv_gallery_photo);
                indexView = itemView.findViewById(R.id.tv_gallery_index);
            }
        }
    }
}
