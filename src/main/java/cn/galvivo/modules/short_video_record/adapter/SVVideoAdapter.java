/*
 * Shows local videos in a grid of square cells, each about a third of the screen width. Items that
 * already have a valid cover image and a positive duration are drawn right away. Other items queue
 * a ThumbnailTask on a lazily created pool of five threads, which fills in the MediaInfo and posts
 * a refresh that rebinds the row so it can take the first path. shutdownExecutor stops the pool.
 */
package cn.galvivo.modules.short_video_record.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.TimeFormatUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.ImageLoader;

public class SVVideoAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {

    /**
     * Removes two 4dp gaps from the screen width and divides by three; a 1080px screen with 4dp =
     * 12px gives (1080 - 24) / 3 = 352.
     */
    public int itemSize = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(4.0F) * 2) / 3.0);
    public ExecutorService loadExecutor;

    public SVVideoAdapter(@Nullable List<MediaInfo> data) {
        super(2131559713, data);
    }

    @Override
    public void convert(BaseViewHolder holder, MediaInfo item) {
        View rootView = holder.getView(R.id.root_view);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        rootView.setLayoutParams(params);
        ImageView imageView = holder.getView(R.id.cover_image_view);
        // The item position is kept on the view so the background task can refresh the right row
        imageView.setTag(2131368212, getItemPosition(item));
        TextView durationView = holder.getView(R.id.duration_view);
        if (FileUtil.isValidFile(item.imagePath) && item.duration > 0) {
            ImageLoader.loadImageWithSizeAndCrop(getContext().getApplicationContext(), item.imagePath, 2131233922, itemSize, itemSize, imageView);
            // The cast applies before the division, so a duration of 65400 becomes 65 by integer
            // division.
            durationView.setText(TimeFormatUtil.formatDuration((int) item.duration / 1000));
        } else {
            // The pool is created only when the first item without a thumbnail is bound.
            if (loadExecutor == null) {
                loadExecutor = Executors.newFixedThreadPool(5);
            }
            // A task is queued on each such bind, and ThumbnailTask skips items that are already
            // being processed.
            loadExecutor.execute(new ThumbnailTask(this, item, imageView));
        }
    }

    /**
     * shutdownNow drops queued thumbnail tasks and interrupts running ones.
     */
    public void shutdownExecutor() {
        if (loadExecutor != null) {
            loadExecutor.shutdownNow();
        }
    }
}
