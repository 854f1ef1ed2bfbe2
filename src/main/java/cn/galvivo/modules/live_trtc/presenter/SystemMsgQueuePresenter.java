/*
 * Shows a queue of room system messages one after another with a timed slide-in animation. enqueue
 * adds a message and starts showNext when nothing is showing. showNext resets the views, starts up
 * to two bitmap loads (the entry image and the background) and uses pendingCount so that
 * showAnimate runs once the last one finishes. showAnimate slides the container in, fills the text
 * at 400 ms, moves the entry image from 800 ms, fades out at 2700 ms, and at 3000 ms clears
 * showing and calls showNext. Each delayed step is posted with the presenter as token, so
 * onDestroy can remove them before it clears the queue and recycles the bitmaps.
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBeanItem;
import cn.galvivo.modules.live_trtc.ui.views.CenteredImageSpan;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SvgaUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ImageUtils;

import com.opensource.svgaplayer.SVGAImageView;

import app.config.AppConfig;
import app.util2.ImageLoader;
import app.base.mvp.BaseViewModel;
import target.BitmapLoadTarget;
import transition.ImageTransition;

import java.util.LinkedList;

public class SystemMsgQueuePresenter extends BaseViewModel {
    
    public View container;
    public ImageView bgImage;
    public ImageView comeImage;
    public TextView contentText;
    public ImageView itemImage;

    /**
     * Default image-span edge in pixels (20dp), used by setImageSpan for any axis the item leaves
     * at zero.
     */
    public int iconSize;
    public final String tag = this.getClass().getSimpleName();

    /**
     * Messages waiting to be shown. enqueue appends and showNext removes from the front, so
     * messages play in arrival order.
     */
    public LinkedList<LiveSystemMsgBean> queue = new LinkedList<>();
    /**
     * Written by the load callbacks in showNext and read by showAnimate. resetViews nulls both
     * before each message, and onDestroy recycles them.
     */
    public Bitmap comeBitmap = null;
    public Bitmap comeBgBitmap = null;
    public SVGAImageView svgaView;
    /**
     * Outstanding work for the current message. showAnimate is started by whichever decrement
     * brings it back to zero.
     */
    public int pendingCount = 0;  // 计算加载次数
    /**
     * Set when a message chain starts and cleared when the queue runs empty or a 3000 ms step
     * finishes. enqueue checks it so only one chain runs at a time.
     */
    public boolean showing;
    
    /**
     * With this constructor svgaView and itemImage stay null. "img" items are then drawn inline in
     * the text as image spans, and a background ending in "svga" is loaded as an ordinary bitmap.
     */
    public SystemMsgQueuePresenter(View container, ImageView bgImage, ImageView comeImage, TextView contentText) {
        this.container = container;
        this.bgImage = bgImage;
        this.comeImage = comeImage;
        this.contentText = contentText;
        iconSize = AppUtil.dp2px(20);
    }

    /**
     * With itemImage set, "img" items are shown in that separate view instead of inline in the
     * text.
     */
    public SystemMsgQueuePresenter(View container, ImageView bgImage, ImageView comeImage, TextView contentText, SVGAImageView svgaView, ImageView itemImage) {
        this.container = container;
        this.bgImage = bgImage;
        this.comeImage = comeImage;
        this.contentText = contentText;
        this.itemImage = itemImage;
        this.svgaView = svgaView;

        iconSize = AppUtil.dp2px(20);
    }
    /**
     * Returns what queue.add returns. When idle, showing is set before showNext is called, so
     * calls made while a message plays only append.
     */
    public boolean enqueue(LiveSystemMsgBean systemMsgBean) {
        LogUtil.debug(tag, "addQueue， isShowing = " + showing + "， count = " + pendingCount
        +",systemMsgBean="+systemMsgBean);
        boolean rs = queue.add(systemMsgBean);
        if (!showing) {
            showing = true;
            showNext();  // 立即弹出
        }
        return rs;
    }

    /**
     * Only pending messages are dropped; the one on screen still runs its timed steps, including
     * the final showNext.
     */
    public void clearQueue() {
        queue.clear();
    }

    public final void showNext() {
        // An empty queue or a null head ends the chain with showing cleared, so the next enqueue
        // starts it again.
        if (queue == null || queue.size() == 0) {
            showing = false;
            return;
        }

        LiveSystemMsgBean systemMsgBean = queue.removeFirst();
        if (systemMsgBean == null) {
            showing = false;
            return;
        }

        showing = true;
        // Bitmaps and views from the previous message are cleared before the new loads start, so
        // showAnimate cannot pick up a stale bitmap.
        resetViews(systemMsgBean);

        LogUtil.debug(tag, "getImage,poll=" + systemMsgBean);
        // Held until all loads are registered, so no callback can reach zero before the end.
        pendingCount ++;
        String comeInfont = systemMsgBean.comeInfont;
        if (!TextUtils.isEmpty(comeInfont)) {  // 进场动画图片
            pendingCount ++;
            ImageLoader.loadBitmapWithOptions(MyApplication.getAppContext(), comeInfont, 0, null, new BitmapLoadTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageTransition<? super Bitmap> transition) {
                    comeBitmap = bitmap;
                    pendingCount--;
                    if (pendingCount == 0) {
                        showAnimate(systemMsgBean);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }
            });
        }

        /*
        * 进场效果 背景 图片 or svga
        * */
        String comeInBg = systemMsgBean.comeInBg;
        String userComeBgSvgaOrImg = systemMsgBean.userComeBgSvgaOrImg;
        String imgUrl = "";
        if (ValidationUtils.isStringNotEmpty(userComeBgSvgaOrImg)) {
            // The value counts as SVGA when its last four characters are "svga". That case leaves
            // imgUrl empty so showAnimate plays it in svgaView; without svgaView it is loaded as
            // an image.
            if (svgaView != null && userComeBgSvgaOrImg.startsWith("svga", userComeBgSvgaOrImg.length()-4)) {//如果是svga格式暂不展示

            }else {//否则为图片，优化新图片
                imgUrl = userComeBgSvgaOrImg;
            }
        } else {
            //如果没有优化图片展示老的进场效果
            imgUrl = comeInBg;
        }

        //加载图片进场背景
        if (ValidationUtils.isStringNotEmpty(imgUrl)) {
            // Example with both URLs set: the count goes 1, 2, 3, and the closing decrement leaves
            // 2. The first finished load brings it to 1, and the second reaches 0 and starts
            // showAnimate.
            pendingCount ++;
            ImageLoader.loadBitmapWithOptions(MyApplication.getAppContext(), imgUrl, 0, null, new BitmapLoadTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageTransition<? super Bitmap> transition) {
                    comeBgBitmap = bitmap;
                    pendingCount--;
                    if (pendingCount == 0) {
                        showAnimate(systemMsgBean);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }
            });
        }

        // Releases the count held above. showAnimate runs here when no load is still pending.
        pendingCount--;
        // With no URLs the count goes 1 to 0 here and showAnimate runs right away.
        if (pendingCount == 0) {// 没有需要加载的图片时直接播放
            showAnimate(systemMsgBean);
        }
    }

    // 入场动画Reset资源, 绘制成功后，复用
    public final void resetViews(LiveSystemMsgBean systemMsgBean) {
        // itemImage is hidden and emptied only when no item has an img_url. Otherwise it stays as
        // it is until showAnimate sets it.
        boolean isStringNotEmpty = false;//用于标记是否含有 图片内容

        if (itemImage != null) {
            for (LiveSystemMsgBeanItem item : systemMsgBean.list) {
                if (ValidationUtils.isStringNotEmpty(item.img_url)){
                    isStringNotEmpty = true;
                }
            }
            if (!isStringNotEmpty){
                itemImage.setVisibility(View.GONE);
                itemImage.setImageDrawable(null);
            }
        }

        //入场背景图
        if (bgImage != null) {
            bgImage.setVisibility(View.GONE);
            bgImage.setImageBitmap(null);
            // Clearing the field means showAnimate falls back to SVGA or the default background
            // unless this message's own load fills it.
            comeBgBitmap = null;
        }

        if (comeImage != null) {
            comeImage.setImageBitmap(null);
            comeBitmap = null;
        }

        if (svgaView != null){
            svgaView.setVisibility(View.GONE);
            svgaView.clear();
        }

    }

    /**
     * A zero width or height falls back to iconSize on that axis only; (0, 30) gives iconSize by
     * 30. The span covers character 0 alone, so str must be at least one character long.
     */
    public final void setImageSpan(SpannableString str, int theImgWidth, int theImgHeight, Bitmap bitmap) {
        int iconWidth = iconSize;
        int iconHeight = iconSize;
        if (theImgWidth != 0) {
            iconWidth = theImgWidth;
        }
        if (theImgHeight != 0) {
            iconHeight = theImgHeight;
        }

        CenteredImageSpan imgSpan = new CenteredImageSpan(MyApplication.getAppContext(), bitmap);
        imgSpan.getDrawable().setBounds(0, 0, iconWidth, iconHeight);

        str.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 播放进场动画，包含入场背景图，头像提出图，系统提示文字
    public void showAnimate(final LiveSystemMsgBean systemMsgBean) {
        // Alpha is restored because the 2700 ms step leaves the container faded to 0 after the
        // previous message.
        container.setAlpha(1);
        contentText.setText("");

        if (comeBitmap != null && !comeBitmap.isRecycled()) {
            comeImage.setImageBitmap(comeBitmap);
        }

        // x1 slides the container from -323dp to 0. x2 moves comeImage from -37dp to 228dp while
        // x4 fades it out. x3 fades the text in, and x4 is reused to fade out the container.
        final PropertyValuesHolder x1 = PropertyValuesHolder.ofFloat("translationX", -AppUtil.dp2px(323), 0);
        final PropertyValuesHolder x2 = PropertyValuesHolder.ofFloat("translationX", -AppUtil.dp2px(37), AppUtil.dp2px(228));
        final PropertyValuesHolder x3 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder x4 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator xAnimator1 = ObjectAnimator.ofPropertyValuesHolder(container, x1);
        xAnimator1.setDuration(400);
        xAnimator1.start();
        // The third argument passes this as the token, which lets onDestroy remove every step
        // posted here.
        MyApplication.getUiHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder spanStr = new SpannableStringBuilder();
                for (int i=0; i<systemMsgBean.list.size(); i++) {
                    SpannableString str = null;
                    LiveSystemMsgBeanItem item = systemMsgBean.list.get(i);
                    if (ValidationUtils.isStringEmpty(item.content) && "text".equals(item.kind)) {//文本为空，且为文字时continue
                        continue;
                    }
                    if ("text".equals(item.kind)) {
                        str = new SpannableString(item.content);
                        // Color.parseColor throws when the color is null or not a valid color
                        // string; the text then keeps its default color.
                        try {
                            str.setSpan(new ForegroundColorSpan(Color.parseColor(item.color)),
                                    0,
                                    item.content.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (RuntimeException e) {
                            LogUtil.error(e);
                        }
                    } else if ("img".equals(item.kind)) {
                        // When itemImage is present, img items never enter the text; continue
                        // skips the append at the end of the loop.
                        if (itemImage != null) {
                            str = null;
                            if (itemImage.getContext() != null && ValidationUtils.isStringNotEmpty(item.img_url)) {
                                itemImage.setVisibility(View.VISIBLE);
                                if (item.img_w != 0 && item.img_h != 0) {
                                    ViewGroup.LayoutParams layoutParams = itemImage.getLayoutParams();
                                    layoutParams.width = AppUtil.dp2px(item.img_w);
                                    layoutParams.height = AppUtil.dp2px(item.img_h);
                                    itemImage.setLayoutParams(layoutParams);
                                }
                                ImageLoader.loadImageWithCrossFade(itemImage.getContext(), item.img_url, 0, itemImage);
                            } else {
                                itemImage.setVisibility(View.GONE);
                            }
                            continue;
                        }
                        // The single space is the placeholder character that carries the image
                        // span.
                        str = new SpannableString(" ");
                        String img_url = item.img_url;
                        LogUtil.debug(tag, "showAnimate,item.img_url=" + item.img_url);
                        //本地存储位置
                        String fileName = img_url;
                        // Cached under live/tag with a name built from the hash of the URL plus
                        // ".png". A file hit draws the span at once without a network load.
                        String tagName = HashUtil.hash(fileName) + ".png";
                        String localPath = AppConfig.externalDir + "live/tag/" + tagName;
                        Bitmap bitmap = ImageUtils.getBitmap(localPath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            final int height = DensityUtils.dp2px(24);
                            // Width keeps the aspect ratio at a 24dp height: a 60 x 30 bitmap with
                            // a 72 px height gives (60 / 30) x 72 = 144 px.
                            final int redWidth = (int) (bitmap.getWidth() * 1.0f / bitmap.getHeight() * height);
                            setImageSpan(str, redWidth, height, bitmap);
                        } else {
                            Context ctx = container.getContext();
                            // The network load starts only while the container's context is a live
                            // Activity; otherwise the space stays without an image.
                            if (ctx != null && (ctx instanceof Activity) && !((Activity) ctx).isDestroyed() && !((Activity) ctx).isFinishing()) {
                                SpannableString finalStr = str;
                                // Records where the placeholder will sit, because the append
                                // happens after this branch returns.
                                final int spanStart = spanStr.length();
                                ImageLoader.loadBitmapWithOptions(MyApplication.getAppContext(), img_url, 0, null, new BitmapLoadTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageTransition<? super Bitmap> transition) {
                                        final int height = DensityUtils.dp2px(24);
                                        final int redWidth = (int) (bitmap.getWidth() * 1.0f / bitmap.getHeight() * height);
                                        // Writes a PNG at quality 100 to localPath, so the next
                                        // message with this URL takes the cached-file path.
                                        ImageUtil.INS.saveBitmapToFile(bitmap, localPath, 100, Bitmap.CompressFormat.PNG);
                                        // When the text is already shown on contentText, the
                                        // span is copied into it and the text is set again.
                                        setImageSpan(finalStr, redWidth, height, bitmap);
                                        // The string comparison skips the update when contentText
                                        // now shows different text, such as a later message.
                                        if (spanStr.length() > spanStart && TextUtils.equals(contentText.getText().toString(), spanStr.toString())) {
                                            spanStr.replace(spanStart, spanStart + 1, finalStr);
                                            contentText.setText(spanStr);
                                        }
                                    }
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable drawable) {
                                        LogUtil.log("onLoadCleared");
                                    }
                                });
                            }
                        }
                    }
                    if (str != null) {
                        spanStr.append(str);
                    }
                }
                // Text is set only once the loop ends, so spans from cached files are already in
                // place. Spans loaded later patch the text through the callback above.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                contentText.setText(spanStr);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(contentText, x3);
                alphaAnimator.setDuration(200);
                alphaAnimator.start();
            }
        }, this, SystemClock.uptimeMillis() + 400);
        MyApplication.getUiHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // From 800 ms the entry image moves right and fades out over 600 ms.
                ObjectAnimator xAnimator2 = ObjectAnimator.ofPropertyValuesHolder(comeImage, x2, x4);
                xAnimator2.setDuration(600);
                xAnimator2.start();
            }
        }, this, SystemClock.uptimeMillis() + 800);
        MyApplication.getUiHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // The container fades over 280 ms and ends just before the 3000 ms step.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(container, x4);
                alphaAnimator.setDuration(280);
                alphaAnimator.start();
            }
        }, this, SystemClock.uptimeMillis() + 2700);
        MyApplication.getUiHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // showing is cleared before showNext; showNext sets it again if another message is
                // waiting.
                showing = false;
                showNext();
            }
        }, this, SystemClock.uptimeMillis() + 3000);

        //设置进场背景区域
        String userComeBgSvgaOrImg = systemMsgBean.userComeBgSvgaOrImg;
        // A loaded bitmap takes precedence. Next comes an SVGA value when svgaView exists, and
        // last the bg_live_tag drawable.
        if (comeBgBitmap != null && !comeBgBitmap.isRecycled()) {
            bgImage.setVisibility(View.VISIBLE);
            bgImage.setImageBitmap(comeBgBitmap);
        } else {

            //判断是否是svga格式的动画
            if (!ValidationUtils.isStringEmpty(userComeBgSvgaOrImg) && userComeBgSvgaOrImg.startsWith("svga", userComeBgSvgaOrImg.length()-4) && svgaView != null){
                if (bgImage != null && bgImage.getVisibility() == View.VISIBLE){
                    bgImage.setVisibility(View.GONE);
                }
                SvgaUtil.INSTANCE.showSvga(userComeBgSvgaOrImg, svgaView, new SvgaUtil.SvgaCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinished(int loop) {
                        svgaView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        bgImage.setVisibility(View.VISIBLE);
                        bgImage.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.bg_live_tag));
                    }
                });
            }else {
                bgImage.setVisibility(View.VISIBLE);
                bgImage.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.bg_live_tag));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes every runnable posted with this token, so no delayed step calls showNext or
        // touches views after destroy.
        MyApplication.getUiHandler().removeCallbacksAndMessages(this);
        clearQueue();
        try {
            if (comeBitmap != null && !comeBitmap.isRecycled()) {
                comeBitmap.recycle();
                comeBitmap = null;
            }

            // Bitmaps are recycled only after the delayed steps are removed, so showAnimate cannot
            // set a recycled bitmap on a view later.
            if (comeBgBitmap != null && !comeBgBitmap.isRecycled()) {
                comeBgBitmap.recycle();
                comeBgBitmap = null;
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
}
