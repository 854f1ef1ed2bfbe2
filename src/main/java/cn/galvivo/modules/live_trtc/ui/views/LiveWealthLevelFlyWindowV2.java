/*
 * A horizontal banner that shows one floating IM message, with an icon, a background image and a
 * slider image. bindMessage loads the images and builds the text, either from rich segments or
 * from plain text. It then sizes the text view and the whole banner from the measured text.
 * startSlide sweeps the slider across the banner once. A tap anywhere opens another room or a
 * route. The msg field holds the bound message and is read by startSlide, onClick and the async
 * image callbacks, so bindMessage must first run with a non-null message. setRoom supplies the
 * room state that onClick checks.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBeanItem;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import target.BitmapLoadTarget;

import transition.ImageTransition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滑行窗口
 */

public class LiveWealthLevelFlyWindowV2 extends LinearLayout implements View.OnClickListener{

    public Context context;
    public TextView messageView;
    public ImageView sliderView;
    public ImageView iconView;
    public String tag = "LiveWealthLevelFlyWindow";
    /**
     * The latest bound message. Late image callbacks compare their own message to it so they don't
     * overwrite newer text.
     */
    public IMFloatMsg msg;
    /**
     * Set once and never cleared here, so each instance runs the slide only once.
     */
    public boolean animationStarted;
    public String currentRoomId;
    public boolean inLiveRoom;
    /**
     * The width computed in bindMessage; it stays 0 until a message with text is bound.
     */
    public int widthPx;

    public LiveWealthLevelFlyWindowV2(Context context) {
        this(context, null);
    }

    public LiveWealthLevelFlyWindowV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveWealthLevelFlyWindowV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;

        // With attachToRoot true, inflate returns this view itself, so the check below applies
        // no-clipping to this root again.
        View inflate = LayoutInflater.from(context).inflate(R.layout.wealth_level_fly_window_v2, this, true);
        if(inflate instanceof ViewGroup){
            ((ViewGroup)inflate).setClipChildren(false);
        }

        // The root and every child share this listener, so a tap anywhere reaches onClick.
        setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.message_view);
        messageView.setOnClickListener(this);

        iconView = (ImageView) findViewById(R.id.icon_iv);
        iconView.setOnClickListener(this);

        sliderView = (ImageView) findViewById(R.id.slider_view);
        sliderView.setOnClickListener(this);
        // The slider stays hidden until the animation starts, and it is hidden again when the
        // animation ends.
        sliderView.setVisibility(INVISIBLE);
    }

    public void bindMessage(final IMFloatMsg msg) {
        // A null message is ignored, and the previously bound message stays in place.
        if(msg == null){
            return;
        }
        this.msg = msg;
        ImageLoader.loadImageWithCrossFade(context, msg.text_icon_url, 0, iconView);
        ImageLoader.loadImageWithCrossFade(context, msg.slider_icon_url, 0, sliderView);
        if(EmptyCheckUtil.isStringNotEmpty(msg.bg_img_url)){
            ImageLoader.loadDrawableWithOptions(context, msg.bg_img_url, 0, null, new BitmapLoadTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable bitmap, @Nullable ImageTransition<? super Drawable> transition) {
                    getTextView(LiveWealthLevelFlyWindowV2.this).setBackground(bitmap);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    if(getTextView(LiveWealthLevelFlyWindowV2.this) != null){
                        getTextView(LiveWealthLevelFlyWindowV2.this).setBackground(RichTextHelper.loadPlaceholderDrawable());
                    }
                }
            });
        }

        //可富文本
        if(msg.systemMsgBean != null){
            final SpannableStringBuilder s = new SpannableStringBuilder();
            for (int i = 0; i < msg.systemMsgBean.list.size(); i++) {
                LiveSystemMsgBeanItem bean = msg.systemMsgBean.list.get(i);
                // Only text items with empty content are skipped. For example, kind "text" with
                // content "" adds nothing, while an "img" item goes on whatever its content is.
                if (!(!EmptyCheckUtil.isStringNotEmpty(bean.content) && "text".equals(bean.kind))) {
                    SpannableString spannableString = null;
                    if ("text".equals(bean.kind)) {
                        spannableString = new SpannableString(bean.content);
                        // Color.parseColor throws when the color is null or not a valid color
                        // string; the text then keeps its default color.
                        try {
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(bean.color)), 0, bean.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (RuntimeException e) {
                            LogUtil.error(e);
                        }
                    } else if ("img".equals(bean.kind)) {
                        // A single space carries the image span, which replaces it when drawn.
                        spannableString = new SpannableString(" ");
                        final String img_url = bean.img_url;
                        final int imgWidth = bean.img_w;
                        final int imgHeight = bean.img_h;
                        // The disk cache file is named by a hash of the image URL, so equal URLs
                        // share one file.
                        final String imgPath = AppConfig.externalDir + "live/tag/" + HashUtil.hash(img_url)+".png";
                        Bitmap bitmap = ImageUtil.INS.decodeFile(imgPath, 0, 0);
                        // On a cache hit the span is set right away, before the space is appended
                        // below.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            setImageSpan(spannableString, AppUtil.dp2px(imgWidth), AppUtil.dp2px(imgHeight), bitmap);
                        } else {
                            // On a cache miss the span is attached later and the shown text is set
                            // again. The bitmap is also saved so the next message with this URL
                            // decodes it from disk.
                            final SpannableString finalSpannableString = spannableString;
                            // Records the index the space will get when it is appended at the end
                            // of this branch. For example, if s already holds "Hi " (3 chars), the
                            // image covers index 3 to 4.
                            final int spanStart = s.length();
                            ImageLoader.loadBitmapWithOptions(context, img_url, 0, null, new BitmapLoadTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageTransition<? super Bitmap> transition) {
                                    ImageUtil.INS.saveBitmapToFile(bitmap, imgPath, 100, Bitmap.CompressFormat.PNG);
                                    addImageSpan(LiveWealthLevelFlyWindowV2.this, finalSpannableString, AppUtil.dp2px(imgWidth), AppUtil.dp2px(imgHeight), bitmap);
                                    // Applies the span only if s reaches that index and this view
                                    // still shows the same message.
                                    if (s.length() > spanStart && msg == LiveWealthLevelFlyWindowV2.this.msg) {
                                        // The span is copied into s by hand because the earlier
                                        // append copied only the plain space, taken before the
                                        // span existed.
                                        s.setSpan(finalSpannableString.getSpans(0, 1, CenteredImageSpan.class)[0], spanStart, spanStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        getTextView(LiveWealthLevelFlyWindowV2.this).setText(s);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    LogUtil.log("onLoadCleared");
                                }
                            });
                        }
                    } else {
                        // Unknown kinds add nothing to s.
                        continue;
                    }

                    s.append(spannableString);
                }
            }
            //富文本为空，则使用自己的text
            if(!EmptyCheckUtil.isStringNotEmpty(s.toString()) && EmptyCheckUtil.isStringNotEmpty(msg.text)){
                s.append(new SpannableString(msg.text));
            }

            //动态设置宽度
            Paint paint = messageView.getPaint();
            // measureText sees only the plain string, so an image counts as the width of one
            // space. For example, 200 px of text at density 3 gives 200 + 180 = 380.
            int textW = (int) paint.measureText(s.toString()) + AppUtil.dp2px(60.0F);
            // This cast requires messageView's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            layoutParams.width = textW;
            messageView.setLayoutParams(layoutParams);

            //可链接化
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            //设置显示内容
            messageView.setText(s);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            // The banner is the text width plus 120dp, for example 380 + 360 = 740 at density 3.
            // widthPx keeps this value because getWidth is stale until the next layout.
            widthPx = params.width = textW + AppUtil.dp2px(120.0F);
            setLayoutParams(params);
        }else if(EmptyCheckUtil.isStringNotEmpty(msg.text)){
            //动态设置宽度
            Paint paint = messageView.getPaint();
            int textW = (int) paint.measureText(msg.text) + AppUtil.dp2px(60.0F);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            layoutParams.width = textW;
            messageView.setLayoutParams(layoutParams);

            //可链接化
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            //设置显示内容
            messageView.setText(msg.text);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            widthPx = params.width = textW + AppUtil.dp2px(120.0F);
            setLayoutParams(params);
        }
    }

    /**
     * Static accessors that the anonymous callbacks use to reach this view's children.
     */
    public static TextView getTextView(LiveWealthLevelFlyWindowV2 v2) {

        return v2.messageView;
    }

    public static void addImageSpan(LiveWealthLevelFlyWindowV2 layout, SpannableString messageString, int imgWidth, int imgHeight, Bitmap bitmap) {
        layout.setImageSpan(messageString, imgWidth, imgHeight, bitmap);
    }

    /**
     * Puts a scaled bitmap span over the first character of the string. A width or height of 0
     * falls back to 30dp. The bounds set here are what CenteredImageSpan uses to size and centre
     * the image.
     */
    public final void setImageSpan(SpannableString messageString, int imgWidth, int imgHeight, Bitmap bitmap) {
        if (imgWidth == 0) {
            imgWidth = AppUtil.dp2px(30.0F);
        }
        if (imgHeight == 0) {
            imgHeight = AppUtil.dp2px(30.0F);
        }

        CenteredImageSpan imageSpan = new CenteredImageSpan(MyApplication.getAppContext(), bitmap);
        imageSpan.getDrawable().setBounds(0, 0, imgWidth, imgHeight);
        messageString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setRoom(String currentRoomId, boolean inLiveRoom){
        this.currentRoomId = currentRoomId;
        this.inLiveRoom = inLiveRoom;
    }

    public int getViewWigth() {
        // Returns the width computed at bind time when there is one, so the size is known before
        // layout; otherwise it returns the laid-out width.
        return widthPx==0? getWidth():widthPx;
    }

    public static ImageView getSliderView(LiveWealthLevelFlyWindowV2 v2) {
        return v2.sliderView;
    }

    public void startSlide() {
        if(animationStarted){
            return;
        }
        animationStarted = true;

        // Sweeps from 0 to the banner width minus 60dp, for example 0 to 560 for a width of 740 at
        // density 3. It uses getWidth, so the banner should be laid out first.
        ValueAnimator animator = ValueAnimator.ofInt(0, getWidth() - AppUtil.dp2px(60.0F));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translationX = (int) animation.getAnimatedValue();
                getSliderView(LiveWealthLevelFlyWindowV2.this).setTranslationX(translationX);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(getSliderView(LiveWealthLevelFlyWindowV2.this) != null) {
                    getSliderView(LiveWealthLevelFlyWindowV2.this).setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(getSliderView(LiveWealthLevelFlyWindowV2.this) != null) {
                    getSliderView(LiveWealthLevelFlyWindowV2.this).setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // msg.i is in seconds, so i = 2.5 gives 2500 ms.
        animator.setDuration((long) (msg.i * 1000.0));
        animator.start();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        LogUtil.logWithTag(tag, "LiveWealthLevelFlyWindow,this.setOnClickListener,imSuperGiftMsg=$imSuperGiftMsg");

        // A room id takes priority over a route.
        if(EmptyCheckUtil.isStringNotEmpty(msg.room_id)){
            //进入其他房间
            if(!inLiveRoom){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }else if(!msg.room_id.equals(String.valueOf(currentRoomId))){
                new LiveOptionHandler(context).startLiveFlagged(Integer.parseInt(msg.room_id), true);
            }
        }else if(EmptyCheckUtil.isStringNotEmpty(msg.route)){
            try {
                // The route is JSON text; malformed JSON is logged and nothing opens.
                UnifyJumpHandler.INS.jump(context, new JSONObject(msg.route), false);
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        // Every path that does not return early is tracked here once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
