/*
 * Models an IM image message and draws it inside a chat bubble. showMessage picks a path by
 * sender. Own messages go through dealLocalImage, which decodes the local file with getThumb and
 * sizes it to 160dp on its longer side, and switches to dealNetImage when that file no longer
 * exists. Received messages go straight to dealNetImage, which finds the thumbnail and original
 * entries and shows the thumbnail as a GIF, from the download cache, or by downloading it first.
 * Tapping the bubble calls navToImageView with the original entry, which opens the cached copy if
 * there is one and otherwise the URL.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class ImageMessage extends Message {
    private static final String TAG = "ImageMessage";
    private boolean isDownloading;

    public ImageMessage(V2TIMMessage v2TIMMessage) {
        this.message = v2TIMMessage;
    }

    public ImageMessage(String path, boolean originPhoto) {
        message = V2TIMManager.getMessageManager().createImageMessage(path);

    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.summary_image));
    }

    @Override
    public void save() {
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {

        clearView(holder);
        List<V2TIMImageElem.V2TIMImage> imgList = message.getImageElem().getImageList();
        // The first list entry stands in for the thumbnail in the GIF check; an empty list gives
        // null, and isGif ends up false.
        V2TIMImageElem.V2TIMImage thumbImage = imgList.isEmpty() ? null : imgList.get(0);
        if (message.isSelf()) {
            // GIF detection looks for a ".gif" suffix on the URL first, then on the UUID, ignoring
            // case.
            boolean isGif;
            // 当前有可能是自发消息(发送成功/失败/发送中)
            if (thumbImage != null && thumbImage.getUrl() != null && thumbImage.getUrl().toLowerCase().endsWith(".gif")) {
                //为gif图
                isGif = true;
            } else isGif = thumbImage != null && thumbImage.getUUID() != null && thumbImage.getUUID().toLowerCase().endsWith(".gif");
            dealLocalImage(holder, context, isGif);

        } else {
            dealNetImage(holder, context);

        }
        // showStatus runs after the image path, whether or not that path actually added a view.
        showStatus(holder);

    }

    private void dealNetImage(ChatAdapter.ViewHolder holder, Context context) {
        V2TIMImageElem.V2TIMImage tempThumbImage = null;
        V2TIMImageElem.V2TIMImage tempOriginImage = null;
        // If several entries share a type, the last one in the list wins.
        for (V2TIMImageElem.V2TIMImage image : message.getImageElem().getImageList()) {
            if (image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                tempThumbImage = image;
            }
            if (image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                tempOriginImage = image;
            }
        }
        // isGif also stops the original-image click listener below from being set, because showGif
        // attaches its own listener when an original exists.
        boolean isGif = false;
        if (tempThumbImage != null) {
            //容错机制 ，尝试判断url来确定是否为gif
            if ((tempThumbImage.getUrl() != null && tempThumbImage.getUrl().toLowerCase().endsWith(".gif"))
                    || ((tempThumbImage.getUUID() != null && tempThumbImage.getUUID().toLowerCase().endsWith(".gif")))) {
                isGif = true;
                showGif(holder, tempThumbImage, context, tempOriginImage);
            } else {
                final String uuid = tempThumbImage.getUUID();
                // The cache key here is the bare thumbnail UUID, while navToImageView prefixes
                // "origin". Thumbnail and original copies therefore never share a cache file.
                if (FileUtil.isCacheFileExist(uuid)) {
                    //文件已下载过
                    showThumb(holder, uuid);
                } else {
                    //未下载过
                    showNetworkImage(holder, tempThumbImage);
                }
            }
        }
        if (tempOriginImage != null && !isGif) {
            RelativeLayout b = getBubbleView(holder);
            // Padding is removed so the image fills the bubble edge to edge.
            b.setPadding(0, 0, 0, 0);
            final V2TIMImageElem.V2TIMImage finalTempThumbImage = tempOriginImage;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ImageMessage.this.navToImageView(finalTempThumbImage, context);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * 对本地图片处理
     */
    private void dealLocalImage(ChatAdapter.ViewHolder holder, Context context, boolean isGif) {
        V2TIMImageElem imgMsg = message.getImageElem();

        File file = new File(imgMsg.getPath());
        if (file.exists()) {
            //处理本地文件
            //拿到本地路径
            String createFilePath = imgMsg.getPath();
            // If decoding fails, the method returns without adding any view or click listener.
            Bitmap b = getThumb(createFilePath);
            if (b == null) {
                return;
            }
            RelativeLayout content = getBubbleView(holder);
            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_image, content, false);
            //论文
            final RoundRectImageView thesisCoverImageView = view.findViewById(R.id.iv_thesis_cover_image);
            final RoundRectImageView audioCoverImageView = view.findViewById(R.id.iv_audio_cover_image);
            final RoundRectImageView photoImageView = view.findViewById(R.id.iv_photo);
            //横图处理
            if (b.getWidth() > b.getHeight()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) photoImageView.getLayoutParams();
                params.width = DensityUtils.dpToPx(160);
                params.height = (params.width * b.getHeight()) / b.getWidth();
                photoImageView.setLayoutParams(params);
                audioCoverImageView.setVisibility(View.GONE);
                thesisCoverImageView.setVisibility(View.GONE);
                photoImageView.setVisibility(View.VISIBLE);
                // A GIF is loaded through ImageLoader from the file path instead of using the
                // decoded static bitmap b; b is still used for sizing.
                if (isGif) {
                    ImageLoader.loadLocalFileBitmap(context, file.getAbsolutePath(), 0, photoImageView);
                } else {
                    //重新设置图片资源
                    photoImageView.setImageBitmap(b);

                }

            } else {
                //竖图处理
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) photoImageView.getLayoutParams();
                // Portrait and square images get a fixed 160dp height. b comes from a successful
                // decode, so its height is not zero here.
                params.height = DensityUtils.dpToPx(160);
                params.width = (params.height * b.getWidth()) / b.getHeight();
                photoImageView.setLayoutParams(params);
                audioCoverImageView.setVisibility(View.GONE);
                thesisCoverImageView.setVisibility(View.GONE);
                photoImageView.setVisibility(View.VISIBLE);
                if (isGif) {

                    ImageLoader.loadLocalFileBitmap(context, file.getAbsolutePath(), 0, photoImageView);
                } else {
                    //重新设置图片资源
                    photoImageView.setImageBitmap(b);

                }
            }
            content.setBackground(null);
            content.setPadding(0, 0, 0, 0);
            content.addView(view);
            //点击事件 点击后 大图预览
            if (ValidationUtils.isCollectionNotEmpty(message.getImageElem().getImageList())) {
                for (final V2TIMImageElem.V2TIMImage image : message.getImageElem().getImageList()) {
                    if (image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // While the message is still sending, a tap shows a toast instead
                                // of opening the preview.
                                if (ImageMessage.this.message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
                                    ToastUtils2.showToast("发送中...");
                                } else {
                                    ImageMessage.this.navToImageView(image, context);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        return;
                    }
                }
            }

        } else {
            // When the local file is gone, the server copies are rendered the same way as for a
            // received message.
            dealNetImage(holder, context);
        }
    }

    /**
     * Decodes the file into a bitmap close to chat-bubble size and rotates it to match its EXIF
     * orientation. It returns null when the decode fails or the EXIF data cannot be read.
     */
    private Bitmap getThumb(String path) {
        int width = 0;
        int height = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options.outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        // Unknown dimensions fall back to 35% of the screen width and to 198, which also keeps the
        // divisions below away from zero.
        if (width == 0)
            width = (int) (MyApplication.getScreenSize().width() * 0.35);
        if (height == 0)
            height = 198;

        int REQUIRED_SIZE_HEIGHT = 198;
        int REQUIRED_SIZE_WIDTH;

        // The target box depends on shape. A landscape image aims for 35% of the screen width with
        // a proportional height; otherwise the height is 198 and the width proportional. On a
        // 1080px screen, a 4000x3000 image targets 378x283.
        if (width > height) {
            REQUIRED_SIZE_WIDTH = (int) (MyApplication.getScreenSize().width() * 0.35);
            REQUIRED_SIZE_HEIGHT = (REQUIRED_SIZE_WIDTH * height) / width;
        } else {
            REQUIRED_SIZE_WIDTH = (REQUIRED_SIZE_HEIGHT * width) / height;
        }

        int scale = 1;
        if (height > REQUIRED_SIZE_HEIGHT || width > REQUIRED_SIZE_WIDTH) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / scale) > REQUIRED_SIZE_HEIGHT
                    && (halfWidth / scale) > REQUIRED_SIZE_WIDTH) {
                scale *= 2;
            }
        }
        try {
            options.inSampleSize = scale;
            // The second pass decodes the pixels using the sample size worked out above.
            options.inJustDecodeBounds = false;
            Matrix mat = new Matrix();
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            // 图片过大 会内存不足
            if (bm == null) {
                return null;
            }
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only 90, 180 and 270 degree orientations are rotated; every other value keeps the
            // identity matrix.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mat.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mat.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    mat.setRotate(270);
                    break;
            }
            // The bitmap is copied through the matrix, so rotated images come back with their
            // width and height swapped.
            Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
            return rotateBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    //查看大图
    private void navToImageView(final V2TIMImageElem.V2TIMImage image, Context context) {
        // Originals are cached under "origin" plus the UUID, which keeps them apart from
        // thumbnails cached under the bare UUID.
        String uuid = "origin" + image.getUUID();
        String url = image.getUrl();
        if (FileUtil.isCacheFileExist(uuid)) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(FileUtil.getCacheFilePath(uuid));
            // A cached original opens the preview with the local path and the first flag true; a
            // URL-only original passes false instead.
            PhotoMultiPreviewActivity.showActivity(context, paths, true, false, 0, false, true, false);
        } else if (ValidationUtils.isStringNotEmpty(url)) {

            ArrayList<String> paths = new ArrayList<>();
            paths.add(url);
            PhotoMultiPreviewActivity.showActivity(context, paths, false, false, 0, false, true, false);
        } else {
            // With no cached copy and an empty URL, the user gets a failure toast and nothing
            // opens.
            ToastUtils2.showShortToast(context, "图片预览失败");
        }
    }

    /**
     * Adds a fixed-size ImageView for a GIF thumbnail and loads it from its URL. It uses the
     * thumbnail's reported size and falls back to 160 for a zero or negative side.
     */
    private void showGif(ChatAdapter.ViewHolder holder, V2TIMImageElem.V2TIMImage thumbImage, Context context, V2TIMImageElem.V2TIMImage originImage) {
        if (thumbImage == null) {
            return;
        }
        int width;
        int height;
        int realW;
        int realH;
        //宽高处理
        if (thumbImage.getWidth() <= 0) {
            width = 160;
        } else width = thumbImage.getWidth();
        if (thumbImage.getHeight() <= 0) {
            height = 160;
        } else height = thumbImage.getHeight();
        realW = DensityUtils.dpToPx(160);
        realH = (realW * height) / width;
        // The longer side is set to 160dp and the other side scaled to match; a 300x150 thumbnail
        // becomes 160dp by 80dp.
        if (width > height) {
            realW = DensityUtils.dpToPx(160);
            realH = (realW * height) / width;
        } else {
            realH = DensityUtils.dpToPx(160);
            realW = (realH * width) / height;
        }
        ImageView imageView = new ImageView(MyApplication.getAppContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rllParams = new RelativeLayout.LayoutParams(realW, realH);
        imageView.setLayoutParams(rllParams);
        RelativeLayout b = getBubbleView(holder);
        b.setBackground(null);
        b.setPadding(0, 0, 0, 0);
        // The URL is loaded at exactly realW by realH; with FIT_XY, the image fills the view's
        // bounds.
        ImageLoader.loadThumbnailCropped(MyApplication.getAppContext(), thumbImage.getUrl(), 2131233922, realW, realH, imageView);
        b.addView(imageView);
        // Without an original entry, the bubble gets no click listener from this method.
        if (originImage != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (originImage != null) {
                        ImageMessage.this.navToImageView(originImage, context);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * Shows the thumbnail cover view with a fixed drawable and starts a download into the cache.
     * When the download finishes, the decoded bitmap replaces the drawable.
     */
    private void showNetworkImage(ChatAdapter.ViewHolder holder, final V2TIMImageElem.V2TIMImage tempThumbImage) {
        if (tempThumbImage == null) {
            return;
        }
        RelativeLayout content = getBubbleView(holder);
        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_image, content, false);
        final RoundRectImageView thesisCoverImageView = view.findViewById(R.id.iv_thesis_cover_image);
        final RoundRectImageView audioCoverImageView = view.findViewById(R.id.iv_audio_cover_image);
        final RoundRectImageView photoImageView = view.findViewById(R.id.iv_photo);
        // The thesis cover view's layout params are edited in place, using the same 160dp
        // longer-side rule as the other paths.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thesisCoverImageView.getLayoutParams();
        int width;
        int height;
        //宽高处理
        if (tempThumbImage.getWidth() <= 0) {
            width = 160;
        } else width = tempThumbImage.getWidth();
        if (tempThumbImage.getHeight() <= 0) {
            height = 160;
        } else height = tempThumbImage.getHeight();
        if (width > height) {
            params.width = DensityUtils.dpToPx(160);
            params.height = (params.width * height) / width;
        } else {
            params.height = DensityUtils.dpToPx(160);
            params.width = (params.height * width) / height;
        }
        thesisCoverImageView.setVisibility(View.VISIBLE);
        audioCoverImageView.setVisibility(View.GONE);
        photoImageView.setVisibility(View.GONE);
        thesisCoverImageView.setImageResource(2131233922);
        // The download writes to the cache path under the thumbnail UUID, the same key
        // dealNetImage checks. A later render of this message therefore goes through showThumb.
        tempThumbImage.downloadImage(FileUtil.getCacheFilePath(tempThumbImage.getUUID()), new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
            }

            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                //加载图片
                Bitmap b = getThumb(FileUtil.getCacheFilePath(tempThumbImage.getUUID()));
                if (b != null) {
                    thesisCoverImageView.setImageBitmap(b);
                }
            }
        });
        content.setBackground(null);
        content.setPadding(0, 0, 0, 0);
        //添加图片view
        content.addView(view);
    }

    /**
     * Draws a thumbnail that is already in the cache. It uses the decoded bitmap's size for
     * layout, and nothing is added if decoding fails.
     */
    private void showThumb(ChatAdapter.ViewHolder holder, String uuid) {
        RelativeLayout content = getBubbleView(holder);
        Bitmap b = getThumb(FileUtil.getCacheFilePath(uuid));
        if (b == null) {
            return;
        }
        //重新加载一张布局
        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_image, content, false);
        final RoundRectImageView iv = view.findViewById(R.id.iv_thesis_cover_image);
        iv.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
        int width;
        int height;
        //宽高处理
        if (b.getWidth() <= 0) {
            width = 160;
        } else width = b.getWidth();
        if (b.getHeight() <= 0) {
            height = 160;
        } else height = b.getHeight();
        // The same rule applies: the longer side is 160dp and the shorter one is scaled to keep
        // the bitmap's aspect ratio.
        if (width > height) {
            params.width = DensityUtils.dpToPx(160);
            params.height = (params.width * height) / width;
        } else {
            params.height = DensityUtils.dpToPx(160);
            params.width = (params.height * width) / height;
        }
        //重新设置图片
        iv.setImageBitmap(b);
        content.setBackground(null);
        content.setPadding(0, 0, 0, 0);
        content.addView(view);
    }
}
