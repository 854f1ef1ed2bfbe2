package cn.galvivo.im.been;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.TIMCallBack;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.io.File;

import cn.galvivo.application.MyApplication;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.activity.ImageViewActivity;
import cn.galvivo.im.ui.adapter.MessageHolder;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.util.AppUtil;

/**
 * An image message: the sender's own file, or the received image, fetched once into the chat's
 * file folder (FileUtil) under its id; tapping a fetched image opens it (ImageViewActivity, which
 * reads it by that name).
 */
public class ImageMessage extends IMMessage {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(String path) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    private TIMImageElem elem() {
        return (TIMImageElem) message.getElement(0);
    }

    /** The image's file on this device: the sender's own, or the received one by its id. */
    private String localPath() {
        TIMImageElem elem = elem();
        if (elem.getPath() != null && new File(elem.getPath()).exists()) {
            return elem.getPath();
        }
        return elem.getUuid() == null ? null : FileUtil.getCacheFilePath(elem.getUuid());
    }

    @Override
    public void showMessage(final MessageHolder viewHolder, final Context context) {
        clearView(viewHolder);
        final ImageView image = new ImageView(MyApplication.getAppContext());
        image.setAdjustViewBounds(true);
        image.setMaxWidth(AppUtil.dp2px(150));
        image.setMaxHeight(AppUtil.dp2px(150));
        image.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(image);
        final String path = localPath();
        if (path != null && new File(path).exists()) {
            ImageLoader.displayImage(image, path, null, null, false);
        } else if (elem().getUuid() != null) {
            elem().getImage(path, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    ImageLoader.displayImage(image, path, null, null, false);
                }
            });
        }
        bubble.setOnClickListener(v -> {
            // Opens a received image once it is fetched (ImageViewActivity reads it by name).
            if (elem().getUuid() != null && FileUtil.isCacheFileExist(elem().getUuid())) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("filename", elem().getUuid());
                context.startActivity(intent);
            }
        });
        showStatus(viewHolder);
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder("[图片]");
    }

    /** Fetches a received image into the chat's file folder, once. */
    @Override
    public void save() {
        final TIMImageElem elem = elem();
        if (elem.getUuid() == null || FileUtil.isCacheFileExist(elem.getUuid())) {
            return;
        }
        elem.getImage(FileUtil.getCacheFilePath(elem.getUuid()), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
