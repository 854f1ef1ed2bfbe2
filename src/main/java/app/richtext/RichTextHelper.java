/*
 * Renders strings on TextViews as text collapsed to two lines. A StaticLayout at screen width
 * minus 56dp measures the text: text that fits is shown whole, and longer text is cut near the
 * start of the third line and ends in a bold suffix, often a ClickableSpan. A click re-renders
 * through another method here, so expand and collapse form a loop of calls, and the expanded form
 * ends in a clickable " 收回". Icons are DrawableSpans laid over reserved leading characters, and
 * label images load one at a time before rendering. The shared static state is a main-thread
 * Handler and a list of recently clicked keys that expire after 500 ms.
 */
package app.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.ui.views.DrawableSpan;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.LabelBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import api.ApiClient;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members and is used without instances. The synchronized methods lock on the
 * class object, so they serialize with each other but not with the unsynchronized renderers.
 */
public class RichTextHelper {

    // 使用主线程Handler来延时设置状态
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys marked within the last 500 ms. It stays null until the first markRecentlyClicked call,
     * and a delayed task on mainHandler removes each key.
     */
    public static List<String> clickedKeys;

    /**
     * Returns the live list itself, or null before anything was marked. The raw List type drops
     * the String element type for callers.
     */
    public static List getClickedKeys() {
        return clickedKeys;
    }

    /**
     * 渲染带标签图标的文本
     */
    public static void renderTextWithDrawables(Context context, TextView tv, String sourceText,
                                               boolean expanded, String topicId, String contentId, List<Drawable> drawables) {
        // Passes straight through to renderExpandableText. Any non-null list, even an empty one,
        // selects the icon path there, so a caller that wants plain text must pass null.
        renderExpandableText(context, tv, sourceText, expanded, topicId, contentId, drawables);
    }

    /**
     * Scans only direct children, in index order, and returns the first whose runtime class simple
     * name equals className exactly. Nested views are not searched, and a null parent or no match
     * gives null.
     */
    public static View findChildByClassName(ViewGroup parent, String className) {
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getClass().getSimpleName().equals(className)) {
                return child;
            }
        }
        return null;
    }

    public static Drawable loadPlaceholderDrawable() {
        // Resolves the default tag icon through the application context, so no Activity is needed.
        // No bounds are set here, so a caller must set them before the drawable is measured or
        // drawn in a span.
        Drawable placeholder = MyApplication.getAppContext().getResources().getDrawable(R.drawable.ic_video_tag_default_icon);
        return placeholder;
    }
    /**
     * 递归加载所有标签图片
     */
    public static void loadLabelImagesRecursive(
            Context context,
            List<LabelBean> labels,
            List<Drawable> drawables,
            int index,
            LabelDrawablesCallback callback) {

        // Base case: past the last label, or with a null list, the callback gets the accumulated
        // list. That list can be shorter than labels when loads failed, and a null callback ends
        // the chain silently.
        if (labels == null || index >= labels.size()) {
            if (callback != null) {
                callback.onDrawablesLoaded(drawables);
            }
            return;
        }

        // Loading is sequential. The next image starts only after the previous one is ready, so
        // drawables keep label order. A failed load skips that label and continues with the next.
        // If a load is only cleared, the chain stops and the callback never fires.
        ImageLoader.loadAsDrawable(context, labels.get(index).getImage_url(), 0, null, new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // A null target list or a null resource still advances the chain, so only that
                // icon is lost, not the callback.
                if (drawables != null && resource != null) {
                    // Scales each icon to 51 px high and keeps its aspect ratio: a 200x100 minimum
                    // size gives 200 * 51 / 100 = 102 px wide. When the drawable reports no
                    // minimum size, the fallback 51x105 gives 51 * 51 / 105 = 24.77, truncated to
                    // 24 px.
                    int h = resource.getMinimumHeight() > 0 ? resource.getMinimumHeight() : 105;
                    int w = resource.getMinimumWidth() > 0 ? resource.getMinimumWidth() : 51;
                    int realWidth = (int) (w * 51.0 / h);
                    resource.setBounds(0, 0, realWidth, 51);
                    drawables.add(resource);
                }
                // 加载下一张
                loadLabelImagesRecursive(context, labels, drawables, index + 1, callback);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed URL leaves no gap: the index moves on, and later icons shift forward in
                // the result relative to their labels.
                loadLabelImagesRecursive(context, labels, drawables, index + 1, callback);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * 加载标签图片列表
     */
    public static void loadLabelDrawables(
            Context context,
            List<LabelBean> labels,
            LabelDrawablesCallback callback) {

        // Starts the chain at index 0 with a fresh list on each call, so two loads running for
        // different views never append to the same result list.
        loadLabelImagesRecursive(context, labels, new ArrayList<>(), 0, callback);
    }

    /**
     * 构建带图标的SpannableString
     */
    public static SpannableString buildSpannedTextWithIcons(String sourceText, List<Drawable> drawables) {
        // Reserves five spaces per drawable ahead of the text, and each icon covers the first four
        // of its five. With two drawables the prefix is ten spaces, the spans cover [0,4) and
        // [5,9), and characters 4 and 9 stay plain spaces as gaps. An empty list returns the
        // source text with no spans at all.
        String head = "";
        for (int i = 0; i < drawables.size(); i++) {
            head += "     ";
        }
        String text = head + sourceText;
        SpannableString spannableString = new SpannableString(text);
        int start = 0;
        int end = 4; // 图标占用4个字符位置

        int i = 0;
        while (i < drawables.size()) {
            DrawableSpan imageSpan = new DrawableSpan(drawables.get(i), DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Steps one five-character slot ahead. The new start skips the gap space after the
            // previous icon, which keeps every span aligned with its own slot of the prefix.
            start = end + 1;
            end = start + 4;
            i++;
        }
        return spannableString;
    }

    // 检查是否可以点击
    public static boolean isNotRecentlyClicked(String key) {
        // True when nothing was ever marked or the key is absent. Matching uses equals, so the key
        // must equal the string that was passed to markRecentlyClicked.
        return clickedKeys == null || !clickedKeys.contains(key);
    }

    /**
     * 临时禁用View
     */
    public static void disableViewTemporarily(final View v) {
        // Uses a fixed 500 ms window, the same length as the expiry of keys in
        // markRecentlyClicked.
        disableViewForDuration(v, 500);
    }

    /**
     * 在指定时长内禁用View
     */
    public static void disableViewForDuration(final View target, long milliseconds) {
        // 在主线程禁用View
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both the disable and the re-enable run as tasks on mainHandler, so they execute
                // on the main thread in post order even when called from another thread. A null
                // target makes both tasks no-ops.
                if (target != null) {
                    target.setClickable(false);
                    target.setEnabled(false);
                }
            }
        });
        // 延时恢复
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call queues its own re-enable. When calls overlap, the earliest timer to
                // fire turns the view back on, whatever later calls requested.
                if (target != null) {
                    target.setClickable(true);
                    target.setEnabled(true);
                }
            }
        }, milliseconds);
    }

    // 记录已点击的key
    public static void markRecentlyClicked(final String key) {
        // 初始化列表（如果为空）
        if (clickedKeys == null) {
            // Created lazily on the first mark and never reset to null afterwards, so
            // isNotRecentlyClicked then checks contents instead.
            clickedKeys = new ArrayList<>();
        }
        // A key already present is neither re-added nor given a new timer, so its 500 ms window
        // counts from the first mark, not from repeated calls.
        if (!clickedKeys.contains(key)) {
            clickedKeys.add(key);
            // 延时移除
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread through the getter. List.remove(Object) deletes the
                    // first equal element, and that is the only one because duplicates are never
                    // added.
                    getClickedKeys().remove(key);
                }
            }, 500);
        }
    }

    // 定义回调接口
    public interface LabelDrawablesCallback {
        /**
         * Receives the list built by loadLabelImagesRecursive once the chain passes the last
         * label. A chain halted by a cleared load never reaches this call.
         */
        void onDrawablesLoaded(List<Drawable> drawables);
    }

    /**
     * Makes the last two characters of span, the collapse word " 收回" ends with, a bold, colored
     * ClickableSpan, and returns the same object it was given. A click logs event 52507002 with
     * the two ids and re-renders the TextView. Values of operType other than 1 and 2 only log and
     * track, and the text stays as it is.
     */
    public static SpannableString applyExpandClickSpan(SpannableString span, Context context,
                                                       String sourceText,
                                                       TextView tv, String currentText,
                                                       boolean expanded,
                                                       int operType, String topicId, String contentId, boolean noTypeIcon, List<Drawable> drawables) {

        // The range comes from span.length(), so the collapse word must be the last two
        // characters. For "abc 收回", length 6, the span covers [4,6).
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                HashMap<String, String> maps = new HashMap<>();
                maps.put("topicId", topicId);
                maps.put("contentId", contentId);
                {
                    StatUtil.onEvent(52507002, maps);
                }
                // 1 re-enters setExpandableTextWithIcons with the given expanded and noTypeIcon
                // flags, and 2 re-enters renderExpandableText through renderTextWithDrawables with
                // the same drawables. Each route rebuilds the collapsed form in the same style
                // that produced the expanded one.
                if (operType == 1) {
                    setExpandableTextWithIcons(context, tv, sourceText, expanded, topicId, contentId, noTypeIcon);
                } else if (operType == 2) {
                    renderTextWithDrawables(context, tv, sourceText, expanded, topicId, contentId, drawables);
                }
                // The auto-track call runs after the re-render, so an exception while rebuilding
                // the text skips it.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Calling super first keeps the default link paint, which the next two calls then
                // adjust with antialiasing and no underline.
                super.updateDrawState(ds);
                ds.setAntiAlias(true);
                ds.setUnderlineText(false); // 禁用下划线
            }
        }, span.length() - 2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF282828")), span.length() - 2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), span.length() - 2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 设置渐变背景
     */
    public static void setGradientBackground(int[] colors, View view, GradientDrawable.Orientation orientation) {
        // A new GradientDrawable replaces the view's whole background on every call. Orientation
        // and colors are set before setBackground, so the first draw already uses them.
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setOrientation(orientation);// 方向

        gradientDrawable.setColors(colors);
        view.setBackground(gradientDrawable);
    }


    /**
     * 渲染可展开文本（兼容有标签和无标签的情况）
     *
     * @param context      上下文
     * @param tv           TextView
     * @param sourceText   原始文本
     * @param expanded     是否展开
     * @param topicId      话题ID
     * @param contentId    内容ID
     * @param labelDrawables 标签图标（可为null）
     */
    public static void renderExpandableText(Context context, TextView tv, String sourceText,
                                            boolean expanded, String topicId, String contentId,
                                            List<Drawable> labelDrawables) {
        // Any ClickableSpan set later needs this movement method to receive taps. It is set on
        // every render, including text that fits and gets no link.
        tv.setMovementMethod(ParentClickLinkMovementMethod.getInstance());

        TextPaint paint = tv.getPaint();
        // The width comes from the display, not from the TextView. The line breaks measured here
        // match the view only when it is the screen width less 56dp, and a negative width is
        // clamped to 0 below.
        int containerWidth = getContainerWidth(context);

        // A non-null list, even an empty one, takes the icon path. Only null means no labels. Line
        // breaks are measured on the text with its icon slots and image spans, so the icon prefix
        // is counted in the width.
        if (labelDrawables != null) {
            // 有标签图标的情况
            SpannableString measured = buildSpannedTextWithIcons(sourceText, labelDrawables);
            // Measures with the TextView's own paint, a spacing multiplier of 1, no extra spacing
            // and no font padding, so glyph widths match what the view draws at its current text
            // size.
            StaticLayout layout = new StaticLayout(
                    measured,
                    paint,
                    Math.max(containerWidth, 0),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false
            );

            // Two lines or fewer shows everything, icons included, with no collapse link.
            if (layout.getLineCount() <= 2) {
                // 不超过2行，直接显示
                SpannableString span = buildSpannedTextWithIcons(sourceText, labelDrawables);
                tv.setText(span);
            } else {
                Log.d("showRichText", "showRichText: " + sourceText + "\n" +
                        layout.getLineStart(0) + "\n" +
                        layout.getLineEnd(0) + "\n" +
                        layout.getLineStart(1) + "\n" +
                        layout.getLineEnd(1) + "\n" +
                        layout.getLineStart(2) + "\n" +
                        layout.getLineEnd(2));
                // Truncation runs on the measured string, prefix included, so the cut offsets
                // match the layout. The substring then drops the prefix, whose length
                // measured.length() - sourceText.length() is five per drawable. With two drawables
                // ten spaces are removed, and ten spaces followed by "abc...查看全文" becomes
                // "abc...查看全文".
                String truncatedText = calculateTruncatedTextWithIcons(layout, measured.toString(), context)
                        .substring(measured.length() - sourceText.length());
                // Re-adding the icons restores the same prefix, so the shown text lines up with
                // the layout that was measured.
                SpannableString span = buildSpannedTextWithIcons(truncatedText, labelDrawables);

                setupExpandClickListener(span, context, sourceText, tv, labelDrawables,
                        topicId, contentId, layout);
            }
        } else {
            // 无标签图标的情况
            StaticLayout layout = new StaticLayout(
                    sourceText,
                    paint,
                    Math.max(containerWidth, 0),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false
            );

            if (layout.getLineCount() <= 2) {
                // 不超过2行，直接显示
                tv.setText(sourceText);
            } else {
                // No prefix exists on this path, so the truncated string is wrapped as is and the
                // click span lands on its last four characters.
                String truncatedText = calculateTruncatedTextWithoutIcons(layout, sourceText, context);
                SpannableString span = new SpannableString(truncatedText);

                setupExpandClickListenerWithoutIcons(span, context, sourceText, tv, truncatedText, topicId, contentId);
            }
        }
    }

    /**
     * Picks the cut point from the layout. position is one before the third line's start, the last
     * character of line two. Below 16 the cut is at position or one earlier, from 16 to 22 it is
     * at position, and from 23 up it is seven earlier, which makes room for the seven-character
     * "...查看全文". With the third line starting at 40, position is 39, and the result is the first
     * 32 characters plus the suffix, 39 in total.
     */
    private static String calculateTruncatedTextWithIcons(StaticLayout layout, String sourceText, Context context) {
        String truncatedText;
        int position = layout.getLineStart(2) - 1;

        if (position < 16) {
            // This variant compares the third line's start with the second line's end directly,
            // and the no-icon variant adds 1 first. When the values match, one more character is
            // dropped before the suffix.
            if (layout.getLineStart(2) == layout.getLineEnd(1)) {
                truncatedText = sourceText.substring(0, position - 1) + "...查看全文";
            } else {
                truncatedText = sourceText.substring(0, position) + "...查看全文";
            }
        } else if (position < 16 + 7) {
            // In the middle band nothing extra is trimmed, so the result is position + 7
            // characters long.
            truncatedText = sourceText.substring(0, position) + "...查看全文";
        } else {
            // From 23 on, the seven removed characters balance the seven added, so the result has
            // exactly position characters.
            truncatedText = sourceText.substring(0, position - 7) + "...查看全文";
        }

        return truncatedText;
    }

    /**
     * 设置展开点击监听器（有图标）
     */
    private static void setupExpandClickListener(SpannableString span, Context context, String sourceText,
                                                 TextView tv, List<Drawable> labelDrawables, String topicId, String contentId, StaticLayout layout) {
        // 添加"查看全文"的点击区域
        ClickableSpan showMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                HashMap<String, String> maps = new HashMap<>();
                maps.put("topicId", topicId);
                maps.put("contentId", contentId);
                {
                    // Event 52507001 is logged by every "查看全文" click span in this class, with
                    // topicId and contentId as its only entries.
                    StatUtil.onEvent(52507001, maps);
                }
                // Expanding passes expand true, type 2 and the same drawables, so
                // updateRichTextState takes its label branch. That branch shows the icons, the
                // full text and a clickable " 收回", which leads back to renderExpandableText
                // through renderTextWithDrawables.
                setRichText(context, tv, sourceText, true, 2, topicId, contentId, labelDrawables);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setAntiAlias(true);
                ds.setUnderlineText(false);
            }
        };

        // The highlight covers the last four characters, so the suffix must end the span. For
        // "abc...查看全文", ten characters, it starts at 6.
        int highlightStart = span.length() - "查看全文".length();
        span.setSpan(showMoreSpan, highlightStart, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF282828")),
                highlightStart, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), highlightStart, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(span);
    }

    /**
     * 计算截断文本（无图标）
     */
    private static String calculateTruncatedTextWithoutIcons(StaticLayout layout, String sourceText, Context context) {
        String truncatedText;
        int position = layout.getLineStart(2) - 1;

        if (position < 16) {
            if (layout.getLineStart(2) == layout.getLineEnd(1) + 1) {
                truncatedText = sourceText.substring(0, position - 1) + "...查看全文";
            } else {
                truncatedText = sourceText.substring(0, position) + "...查看全文";
            }
        } else if (position < 16 + 7) {
            truncatedText = sourceText.substring(0, position) + "...查看全文";
        } else {
            truncatedText = sourceText.substring(0, position - 7) + "...查看全文";
        }

        return truncatedText;
    }

    /**
     * 设置展开点击监听器（无图标）
     */
    private static void setupExpandClickListenerWithoutIcons(SpannableString span, Context context,
                                                             String sourceText, TextView tv,
                                                             String currentText, String topicId, String contentId) {
        ClickableSpan showMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                HashMap<String, String> maps = new HashMap<>();
                maps.put("topicId", topicId);
                maps.put("contentId", contentId);
                {
                    StatUtil.onEvent(52507001, maps);
                }
                // Expanding here passes expand false and null drawables, so updateRichTextState
                // takes its plain branch. That branch shows the full text plus " 收回", whose type-2
                // click reaches renderExpandableText with null drawables and collapses the text
                // again.
                setRichText(context, tv, sourceText, false, 2, topicId, contentId, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setAntiAlias(true);
                ds.setUnderlineText(false);
            }
        };

        // Offsets come from currentText, the string span was built from, so they equal span's own
        // length.
        int highlightStart = currentText.length() - "查看全文".length();
        span.setSpan(showMoreSpan, highlightStart, currentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF282828")),
                highlightStart, currentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), highlightStart, currentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(span);
    }

    /**
     * 获取容器宽度
     */
    private static int getContainerWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The result can be negative on a very narrow display. Every caller clamps it with
        // Math.max(..., 0) before building a StaticLayout.
        return (screenWidth - AppUtil.dp2px(56.0F));
    }


    /**
     * Called from the "查看全文" clicks. noTypeIcon is always false here, so the branch
     * updateRichTextState takes depends on expand and on whether drawables is null.
     */
    public static synchronized void setRichText(Context context, TextView textView,
                                                String text, boolean expand, int type,
                                                String topicId, String contentId, List<Drawable> drawables) {
        updateRichTextState(context, textView, text, expand, type, topicId, contentId, false, drawables);
    }

    /**
     * 显示全文并在末尾追加“收回”
     *
     * @param operType   类型，决定前置类型图标
     * @param noTypeIcon 是否显示收回图标
     */
    public static synchronized void updateRichTextState(
            Context context, TextView tv,
            String sourceText, boolean expanded, int operType,
            String topicId, String contentId,
            boolean noTypeIcon, List<Drawable> drawables) {

        SpannableString span;

        // The icon branch runs when either flag is set. With both false, the text gets only the
        // clickable " 收回" and no icons.
        if (expanded || noTypeIcon) {
            // 展开状态
            Drawable collapseDrawable = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon);
            // Both drawables take their minimum width and height as bounds before any branch below
            // runs. getTypeDrawable picks the type icon from operType.
            Drawable typeDrawable = getTypeDrawable(context, operType);
            // 设置Drawable边界
            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
            collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());

            // With label drawables, the text gets the five-space-per-icon prefix from
            // buildSpannedTextWithIcons and ends in " 收回". setText and return happen here, so the
            // fixed icons below never apply on this path.
            if (drawables != null) {
                String change = sourceText + " 收回";
                span = buildSpannedTextWithIcons(change, drawables);
                applyExpandClickSpan(span, context, sourceText, tv, change, true, operType, topicId, contentId, noTypeIcon, drawables);
                tv.setText(span);
                return;
            } else {
                // Reserves nine spaces when expanded and noTypeIcon are both set, room for icons
                // at [0,4) and [5,8), and five spaces otherwise, for one icon at [0,4). For "abc"
                // with only expanded set, the string is five spaces, abc, a space and 收回: length
                // 11, with the collapse link at [9,11).
                String newText = (expanded && noTypeIcon) ? ("         " + sourceText + " 收回") : ("     " + sourceText + " 收回");
                span = new SpannableString(newText);
                // The click span and the icon spans cover disjoint ranges, so the order in which
                // they are set does not affect drawing.
                applyExpandClickSpan(span, context, sourceText, tv, newText, true, operType, topicId, contentId, noTypeIcon, null);

                DrawableSpan collapseSpan = new DrawableSpan(collapseDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan typeSpan = new DrawableSpan(typeDrawable, DynamicDrawableSpan.ALIGN_BASELINE);

                // 类型图标
                if (expanded && noTypeIcon) {
                    // Both flags give the collapse icon first and the type icon second. noTypeIcon
                    // alone shows only the collapse icon, and expanded alone shows only the
                    // operType icon.
                    span.setSpan(collapseSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(typeSpan, 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(collapseSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(typeSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // 默认状态
            String displayText = sourceText + " 收回";
            // Plain branch: no prefix and no icons, only the text, " 收回" and a click span that
            // passes expanded false.
            span = new SpannableString(displayText);
            applyExpandClickSpan(span, context, sourceText, tv, displayText, false, operType, topicId, contentId, noTypeIcon, null);
        }
        tv.setText(span);
    }

    /**
     * 展示标签富文本
     *
     * @param context      上下文
     * @param tv           TextView
     * @param sourceText   原始文本
     * @param expanded     是否展开
     * @param topicId      话题ID
     * @param contentId    内容ID
     * @param labels       标签列表
     */
    public static synchronized void showLabelRichText(
            Context context,
            TextView tv,
            String sourceText,
            boolean expanded,
            String topicId,
            String contentId,
            List<LabelBean> labels) {

        // A null text returns before anything touches tv, including its text and movement method.
        if (sourceText == null) {
            return;
        }

        // Non-empty labels mean an asynchronous render. Nothing is set on tv until every label has
        // been tried, so the view keeps its previous content meanwhile. Empty or null labels
        // render at once with null drawables, which selects the no-icon path.
        if (ValidationUtils.isCollectionNotEmpty(labels)) {
            // 有标签图片，需要先加载图片
            loadLabelDrawables(
                    context,
                    labels,
                    new LabelDrawablesCallback() {
                        @Override
                        public void onDrawablesLoaded(List<Drawable> drawables) {
                            // 图片加载完成后渲染富文本
                            renderTextWithDrawables(context, tv, sourceText, expanded,
                                    topicId, contentId, drawables);
                        }
                    });
        } else {
            // 无标签图片，直接渲染可展开文本
            renderExpandableText(context, tv, sourceText, expanded, topicId,
                    contentId, null);
        }
    }

    /**
     * 超过两行时截断文本并以指定后缀结尾，可带前置图标
     *
     * @param context    上下文
     * @param textView   TextView
     * @param text       内容
     * @param endText    截断后缀
     * @param expand     是否展开
     * @param noTypeIcon 是否显示第二种图标
     */
    public static void setTruncatedTextWithSuffix(Context context, TextView textView, String text, String endText, boolean expand, boolean noTypeIcon) {
        // Returns early on null text. Unlike the expandable renderers, it adds no ClickableSpan:
        // the suffix is only colored and bold.
        if (text == null) {
            return;
        }
        textView.setMovementMethod(ParentClickLinkMovementMethod.getInstance());
        TextPaint paint = textView.getPaint();
        int safeWidth = getContainerWidth(context);
        // 收回状态
        if (!expand && !noTypeIcon) {
            // With neither flag set, the plain text is measured and, beyond two lines, cut by the
            // same position bands as the "查看全文" renderers, but it ends in endText.
            StaticLayout sl = new StaticLayout(text, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = sl.getLineCount();
            if (lineCount <= 2) {
                // 不超过两行，直接显示
                textView.setText(text);
            } else {
                // 在第三行起始处截断，拼接后缀
                int position = sl.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值
                String finalEndText =  endText;
                String substring = null;
                if (position < padding) {
                    // Boundary check with the +1, as in the other no-prefix branches. A match
                    // keeps position - 1 characters before the suffix.
                    if (sl.getLineStart(2) == sl.getLineEnd(1) + 1) {
                        substring = text.substring(0, position - 1) + finalEndText;
                    } else {
                        substring = text.substring(0, position) + finalEndText;
                    }
                } else if (position < padding + 7) {
                    substring = text.substring(0, position) + finalEndText;
                } else {
                    // The last band trims endText.length() characters, so the result has exactly
                    // position characters. With position 40 and a six-character endText, 34
                    // characters of text are kept.
                    substring  = text.substring(0, position - finalEndText.length()) + finalEndText;
                }
                // Color and bold always cover the last four characters, whatever endText's length
                // is.
                SpannableString span = new SpannableString(substring);
                // 设置颜色和字体样式
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        } else {
            // 带前置图标
            Drawable imageWhole = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon_shen);
            // The icon branch does not use endText and always ends in "... 详情".
            Drawable imageCollapse = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon_qian);
            // 这里需要计算是否需要隐藏后面的
            String substring = null;
            // Placeholder words reserve the icon room. expand adds a two-character word and a
            // space, noTypeIcon a three-character word and a space, and both flags add both words.
            // The icons are laid over those characters, so the layout measures the placeholders'
            // real widths rather than blanks.
            if(expand && noTypeIcon)  {
                substring = "哦哦 " + "哦哦哦 " + text; // 为了计算效果
            } else if(expand) {
                substring = "哦哦 " + text; // 为了计算效果
            } else {
                substring = "哦哦哦 " + text; // 为了计算效果
            }

            // The measurement includes the placeholders, so the icon prefix counts toward the
            // two-line limit.
            StaticLayout sl = new StaticLayout(substring, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = sl.getLineCount();
            String lastText = null;
            if (lineCount <= 2) {
                // 不超过两行，完整显示
                SpannableString span = new SpannableString(substring);

                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);


                // The ranges follow the placeholder layout. With both flags, the first icon covers
                // [0,2) and the second [3,6), which leaves the spaces at 2 and 6 visible.
                // noTypeIcon alone covers [0,3), and expand alone covers [0,2).
                if (expand && noTypeIcon) {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpan, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(span);
            } else {
                // 在第三行起始处截断，拼接“详情”
                int position = sl.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值
                if (position < padding) {
                    // This boundary check has no +1, unlike the collapsed branch above. A match
                    // keeps position - 1 characters.
                    if (sl.getLineStart(2) == sl.getLineEnd(1)) {
                        lastText = substring.substring(0, position - 1) + "... 详情";
                    } else {
                        lastText = substring.substring(0, position) + "... 详情";
                    }
                } else if (position < padding + 7) {
                    lastText = substring.substring(0, position) + "... 详情";
                } else {
                    // The last band removes four characters but adds the six of "... 详情", so the
                    // result is position + 2 characters long. With position 40 that is 36 kept
                    // plus 6.
                    lastText = substring.substring(0, position - 4) + "... 详情";
                }
                // Bounds are set on the freshly loaded drawables right before the spans are built,
                // using their minimum width and height as on the short-text path.
                SpannableString span = new SpannableString(lastText);
                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);

                // 类型图标
                if (expand && noTypeIcon) {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpan, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 设置颜色和字体样式
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // The last four characters are the final dot, the space and the two-character
                // word, all bold and colored.
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        }
    }

    /**
     * 超过两行时截断文本并以“查看全文”结尾，可带前置图标
     *
     * @param context    上下文
     * @param textView   TextView
     * @param text       内容
     * @param expand     是否展开
     * @param noTypeIcon 是否显示第二种图标
     */
    public static void setTruncatedTextDefault(Context context, TextView textView, String text,
                                               boolean expand, boolean noTypeIcon) {
        // Same structure as setTruncatedTextWithSuffix, with "...查看全文" fixed as the collapsed
        // suffix. Again no ClickableSpan is added, so this text gives the movement method nothing
        // to dispatch.
        if (text == null) {
            return;
        }
        textView.setMovementMethod(ParentClickLinkMovementMethod.getInstance());
        TextPaint paint = textView.getPaint();
        int safeWidth = getContainerWidth(context);
        // 收回状态
        if (!expand && !noTypeIcon) {
            StaticLayout iconLayout = new StaticLayout(text, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = iconLayout.getLineCount();
            if (lineCount <= 2) {
                // 不超过两行，直接显示
                textView.setText(text);
            } else {
                // 在第三行起始处截断，拼接“查看全文”
                int position = iconLayout.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值
                String substring = null;
                if (position < padding) {
                    // Boundary check with the +1. A match keeps position - 1 characters before the
                    // suffix.
                    if (iconLayout.getLineStart(2) == iconLayout.getLineEnd(1) + 1) {
                        substring = text.substring(0, position - 1) + "...查看全文";
                    } else {
                        substring = text.substring(0, position) + "...查看全文";
                    }
                } else if (position < padding + 7) {
                    substring = text.substring(0, position) + "...查看全文";
                } else {
                    // Seven trimmed and seven added, so the collapsed result has exactly position
                    // characters, and its last four, 查看全文, are the styled part.
                    substring  = text.substring(0, position - 7) + "...查看全文";
                }
                SpannableString span = new SpannableString(substring);
                // 设置颜色和字体样式
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        } else {
            // 带前置图标
            Drawable imageWhole = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon_shen);
            Drawable imageCollapse = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon_qian);
            // 这里需要计算是否需要隐藏后面的
            String substring = null;
            if(expand && noTypeIcon)  {
                // The same placeholder words as setTruncatedTextWithSuffix. The icon spans below
                // cover these placeholder characters.
                substring = "哦哦 " + "哦哦哦 " + text; // 为了计算效果
            } else if(expand) {
                substring = "哦哦 " + text; // 为了计算效果
            } else {
                substring = "哦哦哦 " + text; // 为了计算效果
            }
            StaticLayout iconLayout;
            iconLayout = new StaticLayout(substring, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = iconLayout.getLineCount();
            String lastText = null;
            if (lineCount <= 2) {
                // 不超过两行，完整显示
                SpannableString span = new SpannableString(substring);

                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);

                if (expand && noTypeIcon) {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpan, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(span);
            } else {
                // 在第三行起始处截断，拼接“详情”
                int position = iconLayout.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值

                if (position < padding) {
                    // No +1 in this boundary check, matching the icon branch of
                    // setTruncatedTextWithSuffix.
                    if (iconLayout.getLineStart(2) == iconLayout.getLineEnd(1)) {
                        lastText = substring.substring(0, position - 1) + "... 详情";
                    } else {
                        lastText = substring.substring(0, position) + "... 详情";
                    }
                } else if (position < padding + 7) {

                    lastText = substring.substring(0, position) + "... 详情";
                } else {
                    // Four removed and six added, so the result is position + 2 characters long.
                    lastText = substring.substring(0, position - 4) + "... 详情";
                }
                SpannableString span = new SpannableString(lastText);
                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);

                // 类型图标
                if (expand && noTypeIcon) {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpan, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 设置颜色和字体样式
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        }
    }

    /**
     * 设置可展开的ClickableTextView
     */
    public static synchronized void setExpandableText(Context context, TextView textView, String text,
                                                      boolean isExpand, String topicId, String contentId) {
        // Forwards with noTypeIcon false. isExpand false then selects the collapsed plain branch,
        // and true selects the one-icon branch.
        setExpandableTextWithIcons(context, textView, text, isExpand, topicId, contentId, false);
    }

    /**
     * 设置可展开的ClickableTextView
     *
     * @param context    context
     * @param textView   TextView
     * @param text       内容
     * @param isExpand   当前状态是否是展开的
     * @param topicId    话题ID
     * @param contentId  内容ID
     * @param noTypeIcon 是否显示收回图标
     */
    public static synchronized void setExpandableTextWithIcons(Context context, TextView textView, String text,
                                                               boolean isExpand, String topicId, String contentId, boolean noTypeIcon) {
        // Null text leaves the view unchanged.
        if (text == null) {
            return;
        }
        textView.setMovementMethod(ParentClickLinkMovementMethod.getInstance());
        TextPaint paint = textView.getPaint();

        int safeWidth = getContainerWidth(context);
        // 收回状态
        if (!isExpand && !noTypeIcon) {
            // Collapsed state, reached only when both flags are false. The plain text is shown
            // whole or, beyond two lines, cut and ending in a clickable "查看全文".
            StaticLayout sl = new StaticLayout(text, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = sl.getLineCount();
            if (lineCount <= 2) {
                // 不超过两行，直接显示
                textView.setText(text);
            } else {
                // 在第三行起始处截断，拼接“查看全文”
                int position = sl.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值
                String substring = null;
                if (position < padding) {
                    if (sl.getLineStart(2) == sl.getLineEnd(1) + 1) {
                        substring = text.substring(0, position - 1) + "...查看全文";
                    } else {
                        substring = text.substring(0, position) + "...查看全文";
                    }
                } else if (position < padding + 7) {
                    substring = text.substring(0, position) + "...查看全文";
                } else {
                    substring  = text.substring(0, position - 7) + "...查看全文";
                }
                // All three cut rules end the string in "...查看全文", so the spans on the last four
                // characters always cover 查看全文.
                SpannableString span = new SpannableString(substring);
                // 添加点击事件
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // 记录点击事件
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("topicId", topicId);
                        maps.put("contentId", contentId);
                        {
                            StatUtil.onEvent(52507001, maps);
                        }
                        // 展开全文
                        updateRichTextState(context, textView, text, false, 1, topicId, contentId, noTypeIcon, null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setAntiAlias(true);
                        ds.setUnderlineText(false); // 设置无下划线
                    }
                }, substring.length() - 4, substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        substring.length() - 4,
                        substring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        } else {
            // 带前置图标
            Drawable imageWhole = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.article);
            // The article icon and the collapse icon are fixed here. operType plays no part until
            // a click reaches updateRichTextState with operType 1, which selects the same article
            // icon through getTypeDrawable.
            Drawable imageCollapse = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.tag_detail_collapse_icon);
            // 这里需要计算是否需要隐藏后面的
            String substring = null;
            // Nine spaces for both flags fit icons at [0,4) and [5,8), and five spaces fit one
            // icon at [0,4).
            if(isExpand && noTypeIcon)  {
                substring = "         " + text; // 为了计算效果
            } else {
                substring = "     " + text; // 为了计算效果
            }
            StaticLayout iconLayout;
            iconLayout = new StaticLayout(substring, paint, Math.max(safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            int lineCount = iconLayout.getLineCount();
            String lastText = null;
            // A short text gets the icons but no click span, so it cannot be expanded or collapsed
            // from here.
            if (lineCount <= 2) {
                // 不超过两行，完整显示
                SpannableString span = new SpannableString(substring);

                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);

                // Both flags give the collapse icon then the article icon. noTypeIcon alone gives
                // the collapse icon, and isExpand alone gives the article icon, each at [0,4).
                if (isExpand && noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpanWhole, 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(span);
            } else {
                // 在第三行起始处截断，拼接“查看全文”
                int position = iconLayout.getLineStart(2) - 1;
                int padding = 16; // 截断位置阈值

                if (position < padding) {
                    // No +1 in this boundary check. A match keeps position - 1 characters of the
                    // prefixed string.
                    if (iconLayout.getLineStart(2) == iconLayout.getLineEnd(1)) {
                        lastText = substring.substring(0, position - 1) + "...查看全文";
                    } else {
                        lastText = substring.substring(0, position) + "...查看全文";
                    }
                } else if (position < padding + 7) {

                    lastText = substring.substring(0, position) + "...查看全文";
                } else {
                    // Seven removed and seven added, so the prefixed result has exactly position
                    // characters.
                    lastText = substring.substring(0, position - 7) + "...查看全文";
                }
                SpannableString span = new SpannableString(lastText);

                imageCollapse.setBounds(0, 0, imageCollapse.getMinimumWidth(), imageCollapse.getMinimumHeight());
                imageWhole.setBounds(0, 0, imageWhole.getMinimumWidth(), imageWhole.getMinimumHeight());
                DrawableSpan myImageSpan = new DrawableSpan(imageCollapse, DynamicDrawableSpan.ALIGN_BASELINE);
                DrawableSpan myImageSpanWhole = new DrawableSpan(imageWhole, DynamicDrawableSpan.ALIGN_BASELINE);

                // 添加点击事件
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // 记录点击事件
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("topicId", topicId);
                        maps.put("contentId", contentId);
                        {
                            StatUtil.onEvent(52507001, maps);
                        }
                        // Expanding passes expanded true, so updateRichTextState takes its icon
                        // branch with operType 1 and the same noTypeIcon. Its " 收回" click returns
                        // here with isExpand true, which lands in this icon branch again.
                        updateRichTextState(context, textView, text, true, 1, topicId, contentId, noTypeIcon, null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setAntiAlias(true);
                        ds.setUnderlineText(false); // 设置无下划线
                    }
                }, lastText.length() - 4, lastText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Set after the click span. The icon ranges sit in the space prefix and never
                // overlap the last four characters.
                if (isExpand && noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(myImageSpanWhole, 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (noTypeIcon) {
                    span.setSpan(myImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(myImageSpanWhole, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 设置文本颜色和样式
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF282828")),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                span.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        lastText.length() - 4,
                        lastText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(span);
            }
        }
    }

    /**
     * Shows text behind a question icon over its first six characters, measured against a 32dp
     * margin instead of 56dp. It sets no movement method and no ClickableSpan. Beyond two lines
     * the text is cut, ends in "... 详情", and only the last two characters are styled.
     */
    public static synchronized void setVerifyText(Context context, TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int safeWidth = (screenWidth - AppUtil.dp2px(32.0F));
        // 定义偏移点图标
        Drawable imageObj = context.getResources().getDrawable(R.drawable.question);
        // Seven spaces, of which the icon covers [0,6), so one space separates the icon from the
        // text.
        String substring = "       " + text; // 预留图标位置
        StaticLayout sl = new StaticLayout(substring, paint, Math.max((int) safeWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);

        int lineCount = sl.getLineCount();
        if (lineCount <= 2) {
            // 不超过两行，完整显示
            SpannableString span = new SpannableString(substring);
            if (sl.getLineCount() > 1) {
                imageObj.setBounds(0, 0, imageObj.getMinimumWidth(), imageObj.getMinimumHeight());
            } else {
                imageObj.setBounds(0, 0, imageObj.getMinimumWidth(), imageObj.getMinimumHeight());
            }
            DrawableSpan myImageSpan = new DrawableSpan(imageObj, DynamicDrawableSpan.ALIGN_BASELINE);
            span.setSpan(myImageSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        } else {
            int position = sl.getLineStart(2) - 1;
            Log.d("showVerifyText", "showVerifyText: " + substring + "\n" +
                    sl.getLineStart(0)  + "\n" +
                    sl.getLineEnd(0) + "\n" +
                    sl.getLineStart(1)  + "\n" +
                    sl.getLineEnd(1) + "\n" +
                    sl.getLineStart(2) + "\n" +
                    sl.getLineEnd(2));
            String realText;
            if (position < 16) {
                if (sl.getLineStart(2) == sl.getLineEnd(1)) {
                    // No +1 in this boundary check. A match keeps position - 1 characters.
                    realText =  substring.substring(0, position - 1) + "... 详情";
                } else {
                    realText =  substring.substring(0, position) + "... 详情";
                }
            } else if (position < 16 + 7) {
                realText =  substring.substring(0, position) + "... 详情";
            } else {
                // Five trimmed and six added, so the result is position + 1 characters long.
                realText =  substring.substring(0, position - 5) + "... 详情";
            }
            SpannableString span = new SpannableString(realText);

            // Beyond two lines the icon gets a fixed box 50dp wide, from top -4dp to bottom 16dp,
            // which makes it 20dp tall. The short-text branch uses the icon's minimum size
            // instead.
            imageObj.setBounds(0, 0 - AppUtil.dp2px(4.0F), AppUtil.dp2px(50.0F), AppUtil.dp2px(16.0F));
            DrawableSpan myImageSpan = new DrawableSpan(imageObj, DynamicDrawableSpan.ALIGN_BASELINE);
            span.setSpan(myImageSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置颜色和字体样式
            span.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FF282828")),
                    realText.length() - 2,
                    realText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            span.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    realText.length() - 2,
                    realText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            textView.setText(span);
        }
    }

    /**
     * 判断是什么类型显示
     */
    private static Drawable getTypeDrawable(Context context, int operType) {
        // Maps 0, 1 and 2 to the question, article and answer icons, and any other value to the
        // article icon. Bounds are left for the caller to set.
        Drawable drawable;
        switch (operType) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.question);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.article);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.answer);
                break;
            default: {
                drawable = context.getResources().getDrawable(R.drawable.article);
                break;
            }
        }
        return drawable;
    }

    /**
     * Fades from what the view shows to the new bitmap over 1000 ms. A TransitionDrawable already
     * on the view is reused: its second layer, the last bitmap faded in, moves to the first slot,
     * and the new bitmap takes the second, so repeated calls chain fades without nesting
     * drawables. Otherwise a new two-layer drawable starts from the current BitmapDrawable or a
     * solid placeholder color.
     */
    public static void crossFadeBitmap(final ImageView imageView, Bitmap resource) {
        BitmapDrawable bd;
        Drawable firstDraw;
        TransitionDrawable td;
        Drawable currentDraw = imageView.getDrawable();
        if (currentDraw instanceof TransitionDrawable) {
            //noinspection ConstantConditions
            td = ((TransitionDrawable) currentDraw);
            // When the drawable was built by this method, layer ids equal indices, so getId(1)
            // finds the second layer, the bitmap shown last.
            firstDraw = td.findDrawableByLayerId(td.getId(1));
        } else {
            if (currentDraw instanceof BitmapDrawable) {
                firstDraw = currentDraw;
            } else {
                firstDraw = new ColorDrawable(0xffc2c2c2);
            }
            td = null;
        }

        if (td == null) {
            bd = new BitmapDrawable(resource);
            td = new TransitionDrawable(new Drawable[]{firstDraw, bd});
            // Ids 0 and 1 let a later call find and replace each layer by id.
            td.setId(0, 0);
            td.setId(1, 1);
            // Cross-fade makes the first layer fade out while the second fades in, instead of the
            // second being drawn over a fully opaque first layer.
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
        } else {
            // The old second layer becomes the new starting image before the new bitmap replaces
            // the second slot, so the fade begins from what was last on screen.
            td.setDrawableByLayerId(td.getId(0), firstDraw);
            bd = new BitmapDrawable(resource);
            td.setDrawableByLayerId(td.getId(1), bd);
        }

        // startTransition restarts from the first layer on every call, including when the drawable
        // is reused.
        td.startTransition(1000);
    }

    /**
     * 上报播放相关状态
     * @param video_id
     * @param duration
     * @param playedTime
     * @param action
     * @param page
     * @param place
     */
    public static void reportVideoAction(int video_id, long duration,
                                         long playedTime, int action, String page, String place) {
        // Fire-and-forget. The request runs on the io scheduler, and every observer callback is
        // empty, so the result and any error are dropped and the Disposable is not kept for
        // cancelling.
        VideoActionInfo videoActionInfo = new VideoActionInfo();
        videoActionInfo.setPage(page);
        videoActionInfo.setVideo_id(video_id);
        // playedTime arrives in milliseconds and is sent as float seconds, so 12500 becomes 12.5.
        // duration is sent unconverted.
        videoActionInfo.setPlay_time(playedTime / 1000.0F);
        videoActionInfo.setAction(action);
        videoActionInfo.setDuration(duration);
        videoActionInfo.setPlace(place);

        ApiClient.getInstance()
                .getOrCreateApiService()
                .reportVideoAction(videoActionInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<EmptyResponse> response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * 上报播放动作，附带片头片尾时间
     *
     * @param video_id
     * @param duration
     * @param playedTime
     * @param action
     * @param header_time    片头时间
     * @param tail_time      片尾时间
     * @param page           page
     * @param eventPlaceInfo 播放位置信息
     */
    public static void reportVideoActionWithTimes(int video_id, long duration,
                                                  float playedTime, int action,
                                                  long header_time, long tail_time, String page,
                                                  String eventPlaceInfo) {
        // Unlike reportVideoAction, playedTime is forwarded as given, with no division.
        VideoActionInfo videoActionInfo = new VideoActionInfo();
        videoActionInfo.setAction(action);
        videoActionInfo.setVideo_id(video_id);
        videoActionInfo.setPlay_time(playedTime);
        videoActionInfo.setPage(page);
        videoActionInfo.setDuration(duration);
        // Header and tail times go from milliseconds to absolute seconds: -3000 becomes 3.0, and
        // 1500 becomes 1.5.
        videoActionInfo.setHeader_time(Math.abs((float) (header_time / 1000.0)));
        videoActionInfo.setTail_time(Math.abs((float) (tail_time / 1000.0)));
        videoActionInfo.setPlace(eventPlaceInfo);

        // Same fire-and-forget pattern as reportVideoAction: the work runs on io, and the empty
        // callbacks discard both success and failure.
        ApiClient.getInstance()
                .getOrCreateApiService()
                .reportVideoAction(videoActionInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<EmptyResponse> response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
