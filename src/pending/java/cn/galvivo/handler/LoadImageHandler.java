package cn.galvivo.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.MyApplication;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;

import java.io.File;

public enum  LoadImageHandler {
    INS;

    d_2 imageLoader;
    d_2 imageLoaderWithNoCache;

    /**
     * Does nothing if no loader has been built yet, unlike clearMemoryCache, which builds one
     * first.
     */
    public void clearImageLoaderCache() {
        if (imageLoader != null) {
            imageLoader.c();
            imageLoader.b();
        }
    }

    /**
     * A null or empty localPath, or a path whose file does not exist, leads to the network; only
     * the latter also saves the download, since the listener needs a path.
     */
    public void displayImage(String etag, String localPath, ImageView imageView) {
        if (TextUtils.isEmpty(localPath)) {
            displayNetImage(etag, imageView, localPath);
            return;
        }
        File localFile = new File(localPath);
        if (localFile != null && localFile.exists()) {
            displayLocalImage(localPath, imageView);
        } else {
            // 下载后拷贝到路径中
            displayNetImage(etag, imageView, localPath);
        }
    }


    public void displayLocalImage(String localPath, ImageView imageView, int maxWidth, int maxHeight) {
        getImageLoader().a("file://" + localPath, imageView, maxWidth, maxHeight);
    }
    public void displayLocalImage(String localPath, ImageView imageView) {
        getImageLoader().a("file://" + localPath, imageView);
    }

    /**
     * 以下载的方式读取图片, 可选择保存在本地
     */
    public void displayNetImage(String etag, ImageView imageView, final String localPath) {
        d_2 imageLoader = getImageLoader();
        com.nostra13.universalimageloader.core.assist.c imageLoadingListener = null;
        if (!TextUtils.isEmpty(localPath)) {
            imageLoadingListener = getImageLoadingListener(localPath);
        }
        // A null listener is passed when there is nowhere to save. Exceptions thrown while
        // starting the load are logged with their message and otherwise swallowed.
        try {
            imageLoader.a(etag, imageView, imageLoadingListener);
        } catch (Exception e) {
            LogUtil.log((Object) ("" + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 以下载的方式读取图片, 可选择保存在本地
     */
    public void displayNetImageWithEtag(String etag, final String localPath, String etagNative,
                                        ImageView imageView) {
        // Goes to the network when the file is missing, or when etagNative is given and differs
        // from the hash of the file; with a null etagNative any existing file is used as it is.
        File localFile = new File(localPath);
        // 如果本地etag不存在
        if (!localFile.exists() || (etagNative != null && !etagNative.equals(
                FileHashUtil.getEtag(localPath)))) {
            displayNetImage(etag, imageView, localPath);
        } else {    // 本地etag存在
            displayLocalImage(localPath, imageView);
        }
    }

    /**
     * 清理图片缓存
     */
    public void clearMemoryCache() {
        d_2 imageLoader = getImageLoader();
        imageLoader.b();
        imageLoader.c();
    }

    /**
     * 清理单个本地文件
     */
    public void deleteLocalImageCache(String localPath) {
        // 清理文件
        d_2 imageLoader = getImageLoader();
        imageLoader.a("file://" + localPath);
    }


    /**
     * Built on the first call and reused afterwards; the application context from MyApplication
     * must be available by then.
     */
    public d_2 getImageLoader() {
        if (imageLoader == null) {
            c_2 options = new c_2.a()
                    .a(true)
                    .a(ImageScaleType.EXACTLY_STRETCHED)
                    .a(Bitmap.Config.RGB_565)
                    .a();

            Context context = MyApplication.getAppContext();

            // Create global configuration and initialize ImageLoader
            // with this configuration
            com.nostra13.universalimageloader.core.e config = new com.nostra13.universalimageloader.core.e.a(context)
                    .a(options)
                    .a(new com.nostra13.universalimageloader.a.b.a.d())
                    .a();
            imageLoader = d_2.a();
            imageLoader.a(config);
        }
        return imageLoader;
    }

    /**
     * Only the callback that receives the loaded Bitmap does any work; the other three callbacks
     * are empty.
     */
    private com.nostra13.universalimageloader.core.assist.c getImageLoadingListener(final String localPath) {
        return new com.nostra13.universalimageloader.core.assist.c() {
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on its own thread so writing the file does not block the loader's
                        // callback.
                        ImageUtil.INS.saveBitmapToFile(loadedImage, localPath);
                    }
                }).start();
            }
            @Override
            public void a(final String imageUri, View view, final FailReason failReason) {
            }
            @Override
            public void a(String imageUri, View view) {
            }

            @Override
            public void b(String imageUri, View view) {
            }
        };
    }


}
