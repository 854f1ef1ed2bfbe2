/*
 * Wraps one video chat message for the chat list, built either from an existing SDK message or
 * from local media, and draws it as a fixed 16:9 snapshot card with a play overlay. showMessage
 * picks the snapshot source by send status: a local snapshot path while sending or failed, or a
 * cached snapshot file after a successful send, downloading it first when missing. Only the
 * successful-send branch records timVideoTemp and videoPathTemp, which the card's click handler
 * needs. A tap asks the SDK for the video URL, then storeImVideo either downloads the video into
 * the cache or opens the detail screen. The isDownloading flag and the three progress views are
 * shared between binding, the click handler and the download callbacks.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.im.ui.activity.IMVideoDetailActivity;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.util.ToastUtils2;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;

import net.soulwolf.widget.ratiolayout.widget.RatioCardView;

import app.util2.ImageLoader;

public class VideoMessage extends Message {

    private static final String TAG = "VideoMessage";
    private String videoUrl = null;
    private String imagPath = null;
    /**
     * Set only in the successful-send branch of showMessage; the click handler does nothing while
     * this is null.
     */
    private V2TIMVideoElem timVideoTemp;
    /**
     * Starts as the snapshot path and is replaced by the URL from getVideoUrl on success; it ends
     * up in the "video_download_path" extra.
     */
    private String videoPathTemp;
    /**
     * These three views are reassigned on every showSnapshotSend call, so download callbacks
     * update whichever card was inflated last.
     */
    private ImageView ivProgress;
    private RelativeLayout rlPlay;
    private TextView tvProgress;
    /**
     * True from cacheVideo until either download callback runs; it blocks clicks and makes a
     * rebinding show the spinner instead of the play overlay.
     */
    private boolean isDownloading;
    private MediaScannerConnection mMediaScannerConnection;

    public VideoMessage(V2TIMMessage message) {
        this.message = message;
    }

    /**
     * With a null mediaInfo the constructor returns without creating an SDK message.
     */
    public VideoMessage(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        // The type defaults to MP4 and only a known extension changes it; the check is
        // case-insensitive, so "clip.MOV" gives "MOV" and "clip.mkv" stays "MP4".
        String type = "MP4";
        if (mediaInfo.videoPath.toLowerCase().endsWith(".mp4")) {
            type = "MP4";
        } else if (mediaInfo.videoPath.toLowerCase().endsWith(".avi")) {
            type = "AVI";
        } else if (mediaInfo.videoPath.toLowerCase().endsWith(".mov")) {
            type = "MOV";
        }
        this.message = V2TIMManager.getMessageManager().createVideoMessage(mediaInfo.videoPath, type, (int) mediaInfo.duration, mediaInfo.imagePath);
    }

    /**
     * Sets the flag and swaps the play overlay for a spinning progress icon before the download
     * starts, so a second tap during the download returns early.
     */
    private void cacheVideo(Context context, V2TIMVideoElem videoElem, String videoUUID) {
        this.isDownloading = true;
        if (ivProgress != null) {
            ivProgress.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_360);
            ivProgress.startAnimation(operatingAnim);
        }
        if (rlPlay != null) {
            rlPlay.setVisibility(View.GONE);
        }

        // The cache directory is created first because downloadVideo writes straight to a file
        // path inside it.
        File file = new File(FileUtil.getCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        // Success only restores the play overlay; it does not open the video, so the next tap
        // finds the complete cache file and opens it.
        videoElem.downloadVideo(FileUtil.getCacheFilePath(videoUUID), new V2TIMDownloadCallback() {

            @Override
            public void onSuccess() {
                dealDownLoadFinish();
            }

            @Override
            public void onError(int code, String msg) {
                dealDownLoadFinish();
                // The error path resets the views like success does and also shows a short toast.
                ToastUtils2.showShortToast("该视频已过期");
            }

            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                if (tvProgress != null) {
                    tvProgress.setVisibility(View.VISIBLE);
                    // The int cast truncates before Math.round, so 512 of 2048 bytes shows "25%"
                    // and 33.9 percent shows "33%".
                    int percent = Math.round((int) (progressInfo.getCurrentSize() * 100.0 / progressInfo.getTotalSize()));
                    tvProgress.setText(String.valueOf(percent) + "%");
                }
            }
        });
    }

    /**
     * Undoes every view change made by cacheVideo and clears the flag, so the card becomes
     * tappable again.
     */
    private void dealDownLoadFinish() {
        this.isDownloading = false;
        if (tvProgress != null) {
            tvProgress.setVisibility(View.GONE);
        }
        if (rlPlay != null) {
            rlPlay.setVisibility(View.VISIBLE);
        }
        if (ivProgress != null) {
            ivProgress.setVisibility(View.GONE);
            ivProgress.clearAnimation();
        }
    }

    @Override
    public void save() {

    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.adapter_summary_video));
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        // The row may be recycled from another message, so the bubble is emptied before new
        // content is added.
        clearView(viewHolder);

        final V2TIMVideoElem videoElem = message.getVideoElem();
        int status = message.getStatus();
        switch (status) {
            // This branch leaves timVideoTemp as it was; if decoding the local snapshot gives
            // null, showSnapshotSend returns and the bubble stays empty.
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                this.showSnapshotSend(viewHolder, BitmapFactory.decodeFile(videoElem.getSnapshotPath(), new BitmapFactory.Options()), context);
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC:
                timVideoTemp = videoElem;
                videoPathTemp = videoElem.getSnapshotPath();
                // When FileUtil.isCacheFileExist returns false, the snapshot is downloaded first and
                // shown from the callback. Otherwise it is decoded right away.
                if (!FileUtil.isCacheFileExist(videoElem.getSnapshotUUID())) {

                    // downloadSnapshot writes into the cache directory, so it must exist first.
                    File file = new File(FileUtil.getCachePath());
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    videoElem.downloadSnapshot(FileUtil.getCacheFilePath(videoElem.getSnapshotUUID()), new V2TIMDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            // The row may show another message by now; the next binding shows the cached snapshot.
                            if (viewHolder.message == VideoMessage.this) {
                                showSnapshotSend(viewHolder, BitmapFactory.decodeFile(FileUtil.getCacheFilePath(videoElem.getSnapshotUUID()), new BitmapFactory.Options()), context);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }

                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        }
                    });
                } else {
                    showSnapshotSend(viewHolder, BitmapFactory.decodeFile(FileUtil.getCacheFilePath(videoElem.getSnapshotUUID()), new BitmapFactory.Options()), context);
                }
                break;
        }
        // Runs after content is added, including when the snapshot download is still pending.
        showStatus(viewHolder);
    }

    /**
     * Returns without doing anything for a null context; the "image_path" extra carries the
     * snapshot UUID, not a file path.
     */
    private void showVideo(final V2TIMVideoElem videoElem, String videoPath, final Context context, String videoPathTemp) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, IMVideoDetailActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("image_path", videoElem.getSnapshotUUID());
        intent.putExtra("video_with", videoElem.getSnapshotWidth());
        intent.putExtra("video_height", videoElem.getSnapshotHeight());
        intent.putExtra("video_download_path", videoPathTemp);
        intent.putExtra("video_uuid", videoElem.getVideoUUID());
        context.startActivity(intent);
    }

    private void showSnapshot(ChatAdapter.ViewHolder viewHolder, String imagePath) {
        if (imagePath == null) {
            return;
        }
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.im_video_send, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image_view);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = MyApplication.getScreenSize().width() / 2;
        layoutParams.height = (int) (layoutParams.width * 9.0 / 16.0);
        imageView.setLayoutParams(layoutParams);
        ImageLoader.load(MyApplication.getAppContext(), imagePath, 0, imageView);
        getImVideoBubbleView(viewHolder).addView(contentView);
    }

    /**
     * A null bitmap ends the method before anything is inflated, so the bubble keeps no content.
     */
    private void showSnapshotSend(ChatAdapter.ViewHolder viewHolder, Bitmap bitmap, final Context context) {
        if (bitmap == null) {
            return;
        }
        final RelativeLayout linearLayout = getBubbleView(viewHolder);
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.im_video_send, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image_view);
        final RatioCardView ratioCardView = contentView.findViewById(R.id.item_chat_feed_image);
        // The progress fields are pointed at this new card so later download callbacks and
        // dealDownLoadFinish update what is on screen.
        rlPlay = contentView.findViewById(R.id.rl_play);
        rlPlay.setVisibility(View.VISIBLE);
        ivProgress = contentView.findViewById(R.id.iv_progress);
        ivProgress.setVisibility(View.GONE);
        tvProgress = contentView.findViewById(R.id.tv_progress);
        tvProgress.setVisibility(View.GONE);
        // Rebinding during a download restores the spinner and the percent text, which the next
        // onProgress call fills in.
        if (this.isDownloading){
            rlPlay.setVisibility(View.GONE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_360);
            ivProgress.startAnimation(operatingAnim);
            ivProgress.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = ratioCardView.getLayoutParams();
        // The card is half the screen wide at 16:9, for example 1080 px gives 540 by 303 (540 * 9
        // / 16 = 303.75, truncated).
        int width = Math.round(MyApplication.getScreenSize().width() / 2);
        double height = width * 9.0 / 16.0;
        layoutParams.width = width;
        layoutParams.height = (int) height;
        ratioCardView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
        imageView.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.im_bubble_shadow_white_4));
        // The bubble's own background and padding are removed so the card's shadow drawable is the
        // only frame.
        linearLayout.setBackground(null);
        linearLayout.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params1);
        linearLayout.addView(contentView);
        // The URL is requested on every tap; on error the previous videoPathTemp is passed on,
        // since the cache check in storeImVideo only needs the video UUID.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownloading) {
                    return;
                }
                if (timVideoTemp != null) {
                    timVideoTemp.getVideoUrl(new V2TIMValueCallback<String>() {

                        @Override
                        public void onSuccess(String videoUrl) {
                            videoPathTemp = videoUrl;
                            storeImVideo(timVideoTemp, viewHolder, context, videoPathTemp);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            storeImVideo(timVideoTemp, viewHolder, context, videoPathTemp);
                        }
                    });
                }
            }
        });
    }

    /**
     * A cache file shorter than getVideoSize is treated as partial, deleted and downloaded again,
     * for example 3 MB cached against 5 MB expected; if the delete fails, the tap has no effect.
     */
    private void storeImVideo(V2TIMVideoElem videoElem, ChatAdapter.ViewHolder viewHolder, Context context, String videoPathTemp) {
        final String videoUUID = videoElem.getVideoUUID();
        if (!FileUtil.isCacheFileExist(videoUUID)) {
            //下载该视频，保存到本地会话目录
            cacheVideo(context, videoElem, videoUUID);
        } else {
            final File imageFile = new File(FileUtil.getCacheFilePath(videoUUID));
            if (imageFile.length() < videoElem.getVideoSize()) {
                if (imageFile.delete()) {
                    cacheVideo(context, videoElem, videoUUID);
                }
            } else {
                //直接显示视频
                showVideo(videoElem, FileUtil.getCacheFilePath(videoUUID), context, videoPathTemp);
            }
        }
    }
}
