/*
 * Shows queued room-entry effects one at a time. enqueueEffect appends a bean and posts
 * dispatchRunnable, which takes the head of the queue only when no effect is showing. showEffect
 * sets the showing flag, fills the text, item image and background through showContent, and
 * schedules resetViews one second later. resetViews hides and clears the views, clears the flag
 * and posts dispatchRunnable again, so the queue drains in arrival order with each effect visible
 * for about a second. dispatchRunnable and resetViews run through a handler on the main looper.
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBeanItem;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SvgaUtil;
import cn.galvivo.util.ValidationUtils;

import com.opensource.svgaplayer.SVGAImageView;

import app.util2.ImageLoader;
import app.base.mvp.BaseViewModel;
import app.richtext.RichTextHelper;
import target.BitmapLoadTarget;
import transition.ImageTransition;

import java.util.LinkedList;

public class EnterLiveEffectPresenter extends BaseViewModel {

    /**
     * Bound to the main looper, so dispatchRunnable and the delayed reset change views on the UI
     * thread whatever thread calls enqueueEffect.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by showEffect and cleared by resetViews. While it is true, dispatchRunnable returns
     * without taking a bean.
     */
    public boolean showing;
    /**
     * Pending effects, first in first out: enqueueEffect appends at the end and dispatchRunnable
     * removes from the front.
     */
    public LinkedList<EnterLiveEffectBean> queue = new LinkedList<>();
    public final String tag = EnterLiveEffectPresenter.class.getSimpleName();

    public RelativeLayout container; // 整个view
    public RelativeLayout bgLayout; // 背景框 承接drawable与svga
    public ImageView itemImage; // 图片
    public TextView contentText; // 文案
    public SVGAImageView svgaView;// svga背景

    /**
     * This constructor leaves svgaView null, so every SVGA branch is skipped. A background URL
     * ending in "svga" is then passed to the image loader like any other bgUrl.
     */
    public EnterLiveEffectPresenter(RelativeLayout container,
                                    RelativeLayout bgLayout,
                                    ImageView itemImage,
                                    TextView contentText) {

        this.container = container;
        this.bgLayout = bgLayout;
        this.itemImage = itemImage;
        this.contentText = contentText;
    }

    /**
     * Supplying an SVGAImageView lets showContent play backgrounds whose URL ends in "svga" as
     * animations.
     */
    public EnterLiveEffectPresenter(RelativeLayout container, RelativeLayout bgLayout, ImageView itemImage, TextView contentText, SVGAImageView svgaView) {
        this.container = container;
        this.bgLayout = bgLayout;
        this.itemImage = itemImage;
        this.contentText = contentText;
        this.svgaView = svgaView;
    }

    /**
     * One queued effect. msg supplies the text items and an optional preferred background, and
     * bgUrl is the background used when msg has none. svgaUrl is only logged here.
     */
    public static class EnterLiveEffectBean {
        public LiveSystemMsgBean msg;
        public String svgaUrl;
        public String bgUrl;

        @Override
        public String toString() {
            return "EnterLiveEffectBean{" +
                    "systemMsgBean=" + msg +
                    ", svgaUrl='" + svgaUrl + '\'' +
                    ", bgUrl='" + bgUrl + '\'' +
                    '}';
        }
    }

    /**
     * 进入队列，如果有多个回逐次执行
     */
    public void enqueueEffect(EnterLiveEffectBean bean) {
        LogUtil.debug(tag, "enterLiveEffectBean=" + bean);
        queue.addLast(bean);

        // Posting instead of calling run directly keeps dispatch on the main looper. If an effect
        // is showing, the post does nothing and the bean waits for resetViews to post again.
        handler.post(dispatchRunnable);
    }

    public Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            // This is a no-op while an effect is showing. resetViews re-posts dispatchRunnable when
            // showing clears, so the next queued effect then starts.
            if (showing || queue == null || queue.size() == 0) {
                return;
            }

            // Taking from the front plays effects in the order they were enqueued.
            EnterLiveEffectBean bean = queue.removeFirst();
            showEffect(bean);
        }
    };

    /**
     * Runs one second after showEffect. showing is cleared before dispatchRunnable is posted;
     * otherwise the posted run would return at once and the queue would sit until the next
     * enqueueEffect.
     */
    private void resetViews() {
        showing = false;

        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (bgLayout != null) {
            // Removing the old background keeps a message without one from showing the previous
            // effect's frame.
            bgLayout.setBackground(null);
        }
        if (contentText != null) {
            contentText.setText("");
        }
        if (itemImage != null) {
            itemImage.setImageDrawable(null);
        }
        if (svgaView != null){
            svgaView.clear();
        }
        handler.post(dispatchRunnable);
    }

    /**
     * "text" items become colored spans appended in list order. "img" items go to the single
     * itemImage view, not into the text, so with several img items the last load request targets
     * that one view. The background step then prefers msg.userComeBgSvgaOrImg over bgUrl.
     */
    public final void showContent(LiveSystemMsgBean liveSystemMsgBean,String bgUrl) {
        //设置文字
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        for (int i = 0; i < liveSystemMsgBean.list.size(); i++) {
            SpannableString str = null;
            LiveSystemMsgBeanItem item = liveSystemMsgBean.list.get(i);
            if (ValidationUtils.isStringEmpty(item.content) && "text".equals(item.kind)) {//文本为空，且为文字时continue
                continue;
            }
            if ("text".equals(item.kind)) {//文本
                str = new SpannableString(item.content);
                // A missing or invalid color leaves the text in its default color.
                try {
                    str.setSpan(new ForegroundColorSpan(Color.parseColor(item.color)),
                            0,
                            item.content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (RuntimeException e) {
                    LogUtil.error(e);
                }

            } else if ("img".equals(item.kind)) {//图片

                final String img_url = item.img_url;
                // Size is applied only when both values are non-zero. They are dp, so 20 and 20
                // give dp2px(20) pixels each way; otherwise the view keeps its current layout
                // size.
                if (item.img_w != 0 && item.img_h != 0) {
                    ViewGroup.LayoutParams layoutParams = itemImage.getLayoutParams();
                    layoutParams.width = AppUtil.dp2px(item.img_w);
                    layoutParams.height = AppUtil.dp2px(item.img_h);
                    itemImage.setLayoutParams(layoutParams);
                }
                ImageLoader.loadImageWithCrossFade(itemImage.getContext(), img_url, 0, itemImage);
            }
            if (str != null) {
                spanStr.append(str);
            }
        }

        if (contentText != null) {
            // LinkMovementMethod makes clickable spans in the built text respond to taps.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spanStr);
        }

        //设置背景
        if (ValidationUtils.isStringNotEmpty(bgUrl) || ValidationUtils.isStringNotEmpty(liveSystemMsgBean.userComeBgSvgaOrImg)) {
            // The cast requires itemImage to live in an Activity. No background is requested while
            // that Activity is destroyed or finishing.
            Activity activity = (Activity) itemImage.getContext();
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                String userComeBgSvgaOrImg = liveSystemMsgBean.userComeBgSvgaOrImg;
                if (ValidationUtils.isStringNotEmpty(userComeBgSvgaOrImg)){
                    // startsWith at offset length-4 tests whether the value ends in "svga". For
                    // "a/b.svga" (length 8) the offset is 4, which matches. Values shorter than
                    // four characters give a negative offset and fail the test.
                    if (svgaView != null && userComeBgSvgaOrImg.startsWith("svga", userComeBgSvgaOrImg.length()-4)){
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
                                if (bgLayout != null){
                                    bgLayout.setBackground(RichTextHelper.loadPlaceholderDrawable());
                                }
                            }
                        });
                        // Emptying bgUrl keeps the image step below from also loading a bitmap
                        // behind the SVGA.
                        bgUrl = "";
                    }else {
                        if (svgaView != null && svgaView.getVisibility() == View.VISIBLE){
                            svgaView.setVisibility(View.GONE);
                        }
                        // A non-SVGA value replaces bgUrl, so the message's own background wins
                        // over the bean's.
                        bgUrl = userComeBgSvgaOrImg;
                    }
                }

                //如果设置有背景图,并且不是svga格式图片
                if (ValidationUtils.isStringNotEmpty(bgUrl)){
                    if (svgaView != null && svgaView.getVisibility() == View.VISIBLE){
                        svgaView.setVisibility(View.GONE);
                    }
                    // When the load is cleared or fails, the background falls back to the
                    // bg_live_tag drawable.
                    ImageLoader.loadDrawableWithOptions(itemImage.getContext(), bgUrl, 0, null, new BitmapLoadTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable ImageTransition<? super Drawable> transition) {
                            if (bgLayout != null) {
                                bgLayout.setBackground(drawable);
                            }
                            if (svgaView != null && svgaView.getVisibility() == View.VISIBLE){
                                svgaView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                            if (bgLayout != null) {
                                bgLayout.setBackground(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.bg_live_tag));
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (bgLayout != null) {
                                bgLayout.setBackground(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.bg_live_tag));
                            }
                        }
                    });
                }
            }
        }

        // The container is made visible once the text is set and the background requests have
        // started; the background itself may arrive later.
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public final void showEffect(final EnterLiveEffectBean bean) {
        // Set first so that any dispatchRunnable posted in the meantime returns without starting a
        // second effect.
        showing = true;

        LogUtil.debug(tag, "SvgaUtil,showAnimation,svga_url=" + bean.svgaUrl);
        showContent(bean.msg,bean.bgUrl);
        // The effect stays on screen for 1000 ms; resetViews then also clears any SVGA started by
        // showContent.
        handler.postDelayed(() -> resetViews(), 1000);//入场动画播放时长
    }

    @Override
    public void onDestroy() {

    }
}
