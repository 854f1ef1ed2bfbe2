/*
 * Lets the user pick a cover frame from a video, showing it in a portrait or landscape preview
 * chosen from the video's dimensions. Views are bound in onViewCreated, then onActivityCreated
 * builds the horizontal thumbnail strip and starts extraction of nine frames through
 * TXVideoEditer. Frames arrive through a callback: index 1 becomes the default cover and the rest
 * collect in thumbs, which is copied into ThumbAdapter once index 9 arrives. Tapping a strip item
 * replaces thumbBitmap and both previews. The top bar's left and right buttons report cancel, or
 * confirm with the current thumbBitmap, to the ThumbCallback set by the host.
 */
package cn.galvivo.modules.short_video_record.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 在视频中选择一帧作为封面
@SensorsDataFragmentTitle(title = "视频水印")
public class SVSelectThumbFragment extends BaseFragment implements View.OnClickListener {

    public TopBar topBar;
    public ImageView portraitThumbView;
    public ImageView landscapeThumbView;
    public RecyclerView thumbRecycler;
    public ThumbAdapter thumbAdapter;
    /**
     * Frames other than index 1, appended by the thumbnail callback and later copied into the
     * adapter's own list.
     */
    public List<Bitmap> thumbs = new ArrayList<>();
    public Activity activity;
    public TXVideoEditer videoEditor;
    public TXVideoEditConstants.TXVideoInfo videoInfo;
    public ThumbCallback callback;
    public String thumbPath;
    public String videoPath;
    /**
     * Current cover: starts as frame index 1, is replaced by each tap in the strip, and is handed
     * to onConfirm; it stays null if no frame has arrived and nothing was tapped.
     */
    public Bitmap thumbBitmap;

    public void setCallback(ThumbCallback callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_thumb, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments are loaded first because bindViews reads thumbPath to show the saved cover.
        loadArguments();
        bindViews(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            thumbPath = args.getString("thumb_path");
            videoPath = args.getString("video_path");
        }
    }

    public final void bindViews(View view) {
        topBar = view.findViewById(R.id.top_bar);
        topBar.getLeftBtn().setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(this);
        portraitThumbView = view.findViewById(R.id.iv_thumb_portrait);
        landscapeThumbView = view.findViewById(R.id.iv_thumb_landscape);
        // A null path becomes an empty string so the File check fails quietly and no image is set.
        String path = thumbPath == null ? "" : thumbPath;
        File file = new File(path);
        if (file.exists()) {
            portraitThumbView.setImageURI(Uri.fromFile(file));
            landscapeThumbView.setImageURI(Uri.fromFile(file));
        }
        thumbRecycler = view.findViewById(R.id.recycler);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the recycler and both preview views are
        // already bound when setup touches them.
        activity = getActivity();
        setupRecycler();
        setupVideoEditor();
    }

    public final void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbAdapter(activity);
        // A tap updates both previews, though only one of them is visible.
        thumbAdapter.setListener(new ThumbAdapter.ThumbSelectListener() {
            @Override
            public void onThumbSelected(Bitmap bitmap) {
                thumbBitmap = bitmap;
                portraitThumbView.setImageBitmap(bitmap);
                landscapeThumbView.setImageBitmap(bitmap);
            }
        });
        thumbRecycler.setAdapter(thumbAdapter);
    }

    public final void setupVideoEditor() {
        videoEditor = new TXVideoEditer(activity.getApplicationContext());
        videoEditor.setVideoPath(videoPath);
        // The file info supplies the width and height used to choose the preview and size the
        // extracted frames.
        videoInfo = TXVideoInfoReader.getInstance(getActivity()).getVideoFileInfo(videoPath);
        // Without info, both previews are hidden, a toast is shown and no frames are extracted, so
        // the strip stays empty.
        if (videoInfo == null) {
            landscapeThumbView.setVisibility(View.GONE);
            portraitThumbView.setVisibility(View.INVISIBLE);
            ToastUtils2.showShortToast("视频信息异常，请退出后重试");
            return;
        }
        // Only strictly wider videos use the landscape preview: 1280x720 is landscape, while
        // 720x1280 and a square 720x720 both use portrait.
        if (videoInfo.width > videoInfo.height) {
            landscapeThumbView.setVisibility(View.VISIBLE);
            portraitThumbView.setVisibility(View.GONE);
        } else {
            landscapeThumbView.setVisibility(View.GONE);
            portraitThumbView.setVisibility(View.VISIBLE);
        }
        // Nine frames are requested at the video's own width and height.
        videoEditor.getThumbnail(9, videoInfo.width, videoInfo.height, false,
                new TXVideoEditer.TXThumbnailListener() {
                    @Override
                    public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
                        // 第一帧作为默认封面，其余帧供选择
                        if (index != 1) {
                            thumbs.add(bitmap);
                        } else {
                            thumbBitmap = bitmap;
                        }
                        // Index 9 is treated as the last frame; if indices run 1 to 9, the strip
                        // ends up with eight frames. The adapter update is posted through the
                        // application's UI handler and skipped if the adapter is null.
                        if (index == 9) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (thumbAdapter != null) {
                                        thumbAdapter.updateThumbs(thumbs);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the editor and nulling it means a repeated onDestroy does nothing more.
        if (videoEditor != null) {
            videoEditor.release();
            videoEditor = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Buttons are matched by identity, and the click is tracked for any view, even one that
        // matches neither button.
        if (view == topBar.getLeftBtn()) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (view == topBar.getRightBtn()) {
            if (callback != null) {
                callback.onConfirm(thumbBitmap);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Holds its own bitmap list and acts as the single click listener for every item, finding the
     * tapped bitmap from a position stored in the view's tag.
     */
    public static class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ViewHolder>
            implements View.OnClickListener {

        public ArrayList<Bitmap> thumbs = new ArrayList<>();
        public final Context context;
        public ThumbSelectListener listener;

        public ThumbAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a bare ImageView built in code at a fixed 46x60 dp, so no layout file
            // is involved.
            int height = AppUtil.dp2px(60);
            int width = AppUtil.dp2px(46);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(this);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.imageView.setImageBitmap(thumbs.get(position));
            // The tag is rewritten on every bind, so a recycled view reports the position it
            // currently shows.
            holder.imageView.setTag(R.id.thumb_position, position);
        }

        @Override
        public int getItemCount() {
            return thumbs.size();
        }

        public void updateThumbs(List<Bitmap> thumbs) {
            // Clearing and then copying leaves the adapter with its own list, separate from the
            // fragment's thumbs.
            this.thumbs.clear();
            this.thumbs.addAll(thumbs);
            notifyDataSetChanged();
        }

        public void setListener(ThumbSelectListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The tag set in onBindViewHolder is unboxed into an index into the adapter's list.
            int index = (Integer) view.getTag(R.id.thumb_position);
            if (listener != null) {
                listener.onThumbSelected(thumbs.get(index));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView;
            }
        }

        public interface ThumbSelectListener {
            void onThumbSelected(Bitmap bitmap);
        }
    }

    public interface ThumbCallback {
        void onConfirm(Bitmap thumb);

        void onCancel();
    }
}
