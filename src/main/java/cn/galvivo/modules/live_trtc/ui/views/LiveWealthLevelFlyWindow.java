/*
 * Shows a floating banner for a wealth-level message. bindMessage loads two icons and an optional
 * background, then builds the message from a list of text and image items, or from plain text when
 * there is no list. It then sizes the text view and this window. playSlideAnimation sweeps a
 * slider icon across the window once. A tap opens the message's room, or follows its JSON route
 * when no room id is present. bindMessage must run first, because both the animation and the click
 * handler read floatMsg. Image items are cached as PNG files named from the MD5 of their URL.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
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

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBeanItem;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.util2.ImageLoader;

import app.richtext.RichTextHelper;

import target.BitmapLoadTarget;

import transition.ImageTransition;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveWealthLevelFlyWindow extends LinearLayout implements View.OnClickListener {
    public Context context;
    public String logTag = "LiveWealthLevelFlyWindow";

    public TextView messageText;
    public ImageView textIcon, sliderIcon;

    public IMFloatMsg floatMsg;
    /**
     * bindMessage sets this width; it stays 0 until bindMessage produces text, and in that case
     * getViewWigth falls back to the laid-out width.
     */
    public int contentWidth;
    /**
     * Nothing in this class resets this flag, so playSlideAnimation runs at most once per
     * instance.
     */
    public boolean animating;
    public String currentRoomId;
    public boolean joinRoomEnabled;

    public LiveWealthLevelFlyWindow(Context context) {
        this(context, null);
    }

    public LiveWealthLevelFlyWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveWealthLevelFlyWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turning off child clipping lets children draw outside this view's bounds; the slider
        // moves by translation and can pass beyond them.
        setClipChildren(false);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns this layout itself, so clipping is turned off on
        // the same view again.
        View view = LayoutInflater.from(context).inflate(2131560889, this, true);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(false);
        }

        // The window and all three children share one handler, so a tap anywhere behaves the same
        // way.
        LiveWealthLevelFlyWindow.this.setOnClickListener(this);
        messageText = findViewById(2131369303);
        messageText.setOnClickListener(this);
        textIcon = findViewById(2131364612);
        textIcon.setOnClickListener(this);
        sliderIcon = findViewById(2131364527);
        sliderIcon.setOnClickListener(this);
        // The slider stays hidden until the animation starts.
        sliderIcon.setVisibility(INVISIBLE);
    }

    public void bindMessage(IMFloatMsg floatMsg) {
        // A null message is ignored, and the previous binding stays in place.
        if (null == floatMsg) return;
        this.floatMsg = floatMsg;

        ImageLoader.loadImageWithCrossFade(context, floatMsg.text_icon_url, 0, textIcon);
        ImageLoader.loadImageWithCrossFade(context, floatMsg.slider_icon_url, 0, sliderIcon);

        // Without a background URL, no background is set here, so any background from an earlier
        // binding remains.
        if (ValidationUtils.isStringNotEmpty(floatMsg.bg_img_url)) {
            ImageLoader.loadDrawableWithOptions(context, floatMsg.bg_img_url, 0, null, new BitmapLoadTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable ImageTransition<? super Drawable> transition) {
                    messageText.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    if (null != messageText)
                        messageText.setBackground(RichTextHelper.loadPlaceholderDrawable());
                }
            });
        }

        if (null != floatMsg.systemMsgBean) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Text items with empty content and items of any unknown kind are skipped. Each
            // remaining item adds exactly one span string to the builder.
            for (int i = 0; i < floatMsg.systemMsgBean.list.size(); i++) {
                LiveSystemMsgBeanItem item = floatMsg.systemMsgBean.list.get(i);
                SpannableString ss;
                if (ValidationUtils.isStringEmpty(item.content) && "text".equals(item.kind)) {
                    continue;
                }

                if ("text".equals(item.kind)) {
                    ss = new SpannableString(item.content);
                    // Color.parseColor throws when the color is null or not a valid color
                    // string; the text then keeps its default color.
                    try {
                        // item.content is non-empty at this point, so the color span covers the
                        // whole item text.
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(item.color));
                        ss.setSpan(fcs, 0, item.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (RuntimeException e) {
                        LogUtil.error(e);
                    }
                } else if ("img".equals(item.kind)) {
                    // An image item takes up one space character that carries its image span.
                    ss = new SpannableString(" ");
                    String url = item.img_url;
                    int w = item.img_w;
                    int h = item.img_h;

                    String cachePath = FileMd5Util.stringToMD5(url);

                    // The cache file lives under live/tag/ in the external directory and is named
                    // from the MD5 of the image URL, so each URL maps to one file.
                    final String imgPathToSave = AppConfig.externalDir + "live/tag/" + cachePath + ".png";
                    // The builder offset where this item's space will land is recorded here, so
                    // the asynchronous load can replace exactly that character later.
                    final int spanStart = ssb.length();
                    Bitmap bitmap = ImageUtil.INS.decodeFile(imgPathToSave, 0, 0);

                    // A cached bitmap is used at once, so the span is in place before the text is
                    // shown.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        addImageSpan(ss, AppUtil.dp2px(w), AppUtil.dp2px(h), bitmap);
                    } else {
                        // Without a cached bitmap, the plain space is appended now. When the load
                        // finishes, it saves the PNG, attaches the span and swaps the character in
                        // the builder.
                        ImageLoader.loadBitmapWithOptions(context, url, 0, null, new BitmapLoadTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                                ImageUtil.INS.saveBitmapToFile(resource, imgPathToSave, 100,
                                        Bitmap.CompressFormat.PNG);
                                addImageSpan(ss, AppUtil.dp2px(w), AppUtil.dp2px(h), resource);
                                // The replacement happens only if the builder still reaches the
                                // recorded offset and the window has not been rebound to another
                                // message in the meantime.
                                if (ssb.length() > spanStart && LiveWealthLevelFlyWindow.this.floatMsg == floatMsg) {
                                    ssb.replace(spanStart, spanStart + 1, ss);
                                    messageText.setText(ssb);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                LogUtil.log("onLoadCleared");
                            }
                        });
                    }
                } else {
                    continue;
                }
                ssb.append(ss);
            }

            // The plain text is used only when the items produced nothing at all.
            if (!ValidationUtils.isStringNotEmpty(ssb.toString()) && ValidationUtils.isStringNotEmpty(floatMsg.text)) {
                ssb.append(new SpannableString(floatMsg.text));
            }

            Paint paint = messageText.getPaint();
            // Each image counts as a single space in this measurement, so image widths are not
            // included. For example, 300 px of text gives 300 px plus 60 dp, and the window adds a
            // further 120 dp.
            int textWidth = (int) paint.measureText(ssb.toString()) + AppUtil.dp2px(60);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
            params.width = textWidth;
            messageText.setLayoutParams(params);
            // LinkMovementMethod makes any clickable spans in the text respond to taps.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setText(ssb);

            // The cast requires this window to sit in a LinearLayout parent; any other parent
            // makes it throw ClassCastException.
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) getLayoutParams();
            contentWidth = textWidth + AppUtil.dp2px(120);
            llParams.width = contentWidth;
            setLayoutParams(llParams);
        } else {
            // With no item list and empty text, neither the text nor the widths are changed.
            if (ValidationUtils.isStringNotEmpty(floatMsg.text)) {
                Paint paint = messageText.getPaint();
                int textWidth = (int) paint.measureText(floatMsg.text) + AppUtil.dp2px(60);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
                params.width = textWidth;
                messageText.setLayoutParams(params);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setText(floatMsg.text);

                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) getLayoutParams();
                contentWidth = textWidth + AppUtil.dp2px(120);
                llParams.width = contentWidth;
                setLayoutParams(llParams);
            }
        }
    }

    public final void addImageSpan(SpannableString spannableString, int w, int h, Bitmap bitmap) {
        // A zero size from the caller falls back to 30 dp; the two dimensions fall back
        // separately.
        if (w == 0) {
            w = AppUtil.dp2px(30);
        }

        if (h == 0) {
            h = AppUtil.dp2px(30);
        }

        // The span covers only index 0, which is the single space created for the image item.
        DynamicDrawableSpan span = new CenteredImageSpan(MyApplication.getAppContext(), bitmap);
        Drawable dr = span.getDrawable();
        // The drawable bounds set the size at which the image is drawn inside the text.
        dr.setBounds(0, 0, w, h);
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setRoomInfo(String currentRoomId, boolean joinRoomEnabled) {
        this.currentRoomId = currentRoomId;
        this.joinRoomEnabled = joinRoomEnabled;
    }

    /**
     * Before bindMessage sizes the window, this returns the current laid-out width instead.
     */
    public int getViewWigth() {
        if (0 == contentWidth)
            return getWidth();
        else
            return contentWidth;
    }

    public void playSlideAnimation() {
        if (animating) return;
        animating = true;
        // The width is read when the call is made; before layout it is 0, which makes the
        // animation range negative.
        int width = getWidth();
        // The slider travels from 0 to the width minus 60 dp. For example, a 600 px window with 60
        // dp equal to 180 px moves it from 0 to 420 px.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, width - AppUtil.dp2px(60));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                sliderIcon.setTranslationX(progress);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The slider is shown only while the animation runs and is hidden again when it
                // ends.
                if (null != sliderIcon) sliderIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != sliderIcon) sliderIcon.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // floatMsg.i is treated as seconds: i = 2.5 gives a 2500 ms sweep.
        valueAnimator.setDuration((long) (floatMsg.i * 1000.0));
        valueAnimator.start();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View newView) {
        LogUtil.logWithTag(LiveWealthLevelFlyWindow.this.logTag, "LiveWealthLevelFlyWindow,this.setOnClickListener,imSuperGiftMsg=$imSuperGiftMsg");
        // A room id takes priority over a route. When joining is disabled, a tap on a message with
        // a room id is only tracked, even if the message also has a route.
        if (ValidationUtils.isStringNotEmpty(floatMsg.room_id)) {
            if (!joinRoomEnabled) {
                SensorsDataAutoTrackHelper.trackViewOnClick(newView);
                return;
            }
            // String.valueOf turns a null currentRoomId into the string "null", so the current
            // room is never reopened. The room id must parse as an int, or Integer.parseInt
            // throws.
            if (!floatMsg.room_id.equals(String.valueOf(currentRoomId))) {
                //启动新的房间
                new LiveOptionHandler(LiveWealthLevelFlyWindow.this.context).startLiveFlagged(
                        Integer.parseInt(floatMsg.room_id), true);
            }
        } else if (ValidationUtils.isStringNotEmpty(floatMsg.route)) {
            try {
                // A route that is not valid JSON is logged, and no jump happens.
                JSONObject json = new JSONObject(floatMsg.route);
                UnifyJumpHandler.INS.jump(context, json, false);
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        // Every path except the early return is tracked here; the early return tracks the tap
        // itself.
        SensorsDataAutoTrackHelper.trackViewOnClick(newView);
    }
}
