/*
 * Draws a karaoke lyric display: the current line is filled in left to right as it is sung, and
 * the next two lines are shown smaller beneath it. In chorus mode, role icons and head images are
 * drawn beside lines where the singing role changes. start() schedules a Timer that calls
 * updateProgress every 40 ms on the timer's own thread. updateProgress turns wall-clock time into
 * a lyric position using startTime, pausedDuration, offset and backOffset, then picks the line and
 * word, sets the text fields and progress, and calls postInvalidate. onDraw reads that shared
 * state on the UI thread, so setLyrics must supply lyrics before any tick has anything to show.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.lyricsparser.model.LyricsInfo;
import cn.galvivo.util.lyricsparser.model.LyricsLineInfo;

import listener.EventTracker;

import lyricstags.LyricsTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nearly all state is public and is shared between the timer thread, which writes it in
 * updateProgress, and the UI thread, which reads it in onDraw.
 */
public class KrcView extends View {
    /**
     * Receives onLyricsEnd when playback passes totalTime; while it is null, updateProgress never
     * runs that end check.
     */
    public EventTracker listener;

    public Context context;

    /**
     * Set by start() once the timer is scheduled; a second start() call then only resumes instead
     * of scheduling another timer.
     */
    public boolean running;
    /**
     * While true, updateProgress returns before touching any field, so the display freezes on its
     * last frame.
     */
    public boolean paused;
    public boolean chorus;

    /**
     * Total milliseconds spent paused, added in resume() and subtracted from elapsed time;
     * setLyricCurrentTime and stop() set it back to 0.
     */
    public long pausedDuration;
    public long startTime; //开始播放时系统时间
    public long pauseStartTime;//暂停开始时系统时间
    public Paint paint;
    public Rect textBounds = new Rect();
    public LyricsInfo lyricsInfo;
    //合唱部分显示icon
    public Bitmap maleIcon;
    public Bitmap femaleIcon;
    public Bitmap defaultIcon;
    //合唱部分显示头像
    public Bitmap maleHead;
    public Bitmap femaleHead;
    /**
     * One single-character role per lyric line, where position i belongs to line i;
     * getHighLightTextColor looks it up by lineIndex.
     */
    public List<String> roleList;
    /**
     * Holds the role only at line indices where it differs from the previous line, e.g. roles
     * "MMFF" give {0:"M", 2:"F"}, so heads are drawn only where the role changes.
     */
    public SparseArray<String> roleStarts;
    /**
     * Holds the lyrics title until the first line's start time is reached.
     */
    public String currentLine = "";
    public String nextLine = "";//接下来要唱的一句歌词
    public String afterNextLine = "";
    /**
     * Width of currentLine at the main text size plus 1 px, recomputed in every onDraw;
     * measureWidth uses the latest value, which is 0 before the first draw.
     */
    public int lineWidth;
    public int lineHeight;
    public int nextLineWidth;
    public int afterNextLineWidth;
    public int afterNextLineX;
    public int nextLineX;
    /**
     * Stays -1 until a line is matched; if currentTime falls between two lines, updateProgress
     * keeps the last matched index.
     */
    public int lineIndex = -1;
    public int lineX;
    public int lineY;//当前歌词y坐标
    public int wordIndex;//当前一句歌词中的字index
    public long currentTime; //当前歌词已唱时长  ms
    public long lineElapsedTime;//当前行已唱时长
    /**
     * Fraction of the current word already sung, capped at 1.
     */
    public float lightWordProgress;//当前唱到那个字及其进度
    /**
     * Fraction of currentLine's width drawn highlighted; before the first line it is the fraction
     * of the intro that has passed.
     */
    public float progress;  //当前歌词进度百分比
    public int totalTime; //歌词总时长 ms
    public Timer timer;
    public TimerTask timerTask;
    public int defaultHighlightColor = Color.parseColor("#FFFA3C48");
    public int normalTextColor = Color.WHITE;
    public int strokeColor = Color.BLACK;
    public int highlightStrokeColor = Color.WHITE;
    public int mainTextSize = 24;
    public int subTextSize = 14;

    public int iconSize = AppUtil.dp2px(24);
    public int headImageSize = AppUtil.dp2px(18);//头像大小
    public int headOffsetX = AppUtil.dp2px(28);//头像偏移量
    /**
     * Added to currentTime on every tick, so a positive value moves the lyrics ahead of the clock.
     */
    public int offset;//歌词标签中的时间偏移量,单位：ms

    /**
     * Also added to currentTime in updateProgress, next to offset.
     */
    public int backOffset;//回退时间



    public KrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KrcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Forces a software layer and sets up the shared paint; onDraw resets text size and shadow on
     * every frame anyway. The Timer made here is cancelled and replaced by start().
     */
    public final void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(AppUtil.dp2px(mainTextSize));
        paint.setColor(normalTextColor);
        paint.setStrokeWidth(3);
        paint.setShadowLayer(3, 1, 3, Color.parseColor("#FF000000"));

        roleList = new ArrayList<>();
        timer = new Timer();
    }


    /**
     * EXACTLY returns the spec size; otherwise the result is the current line width plus
     * horizontal padding, capped for AT_MOST. Example: lineWidth 200, padding 10+10, AT_MOST 180
     * gives min(221, 180) = 180.
     */
    public final int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = (int) (lineWidth + 1f) + getPaddingLeft()
                        + getPaddingRight();
                break;
        }

        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }

        return result;
    }

    /**
     * Same pattern as measureWidth, except the wrap height comes from textBounds' height plus
     * vertical padding.
     */
    public final int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = (int) (textBounds.height() + 1f) + getPaddingTop()
                        + getPaddingBottom();
                break;
        }

        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }

        return result;
    }

    /**
     * Returns the value computed on the last timer tick, which already includes offset and
     * backOffset.
     */
    public long getLyricCurrentTime(){
        Log.d("KrcView", "getLyricCurrentTime: " + currentTime + "  " + totalTime);
        return currentTime;
    }

    public long getLyricTotalTime(){
        return totalTime;
    }

    public void setLyricCurrentTime(long lyricCurrentTime){
        // This moves startTime back by the given position, so the next tick computes currentTime
        // from there. pausedDuration is reset so earlier pauses are not subtracted again.
        this.startTime = System.currentTimeMillis() - lyricCurrentTime;
        pausedDuration = 0;
        LogUtil.log("setLyricCurrentTime", "setLyricCurrentTime: " + System.currentTimeMillis() + "  " + lyricCurrentTime + "  " + startTime);
    }

    public void setBackOffset(int offset) {
        this.backOffset = offset;
    }

    /**
     * Enabling chorus decodes the role icons at once; start() decodes them again whenever chorus
     * is set.
     */
    public void setChorus(boolean chorus){
        this.chorus = chorus;
        if (chorus) {
            initChorusIcon();
        }
    }

    public void setLyrics(LyricsInfo lyricsInfo) {
        paused = false;
        clearLyrics();
        if (null != lyricsInfo && null != lyricsInfo.getLyricsLineInfos() && null != lyricsInfo.getLyricsLineInfos().get(0) && null != lyricsInfo.getLyricsLineInfos().get(1)) {
            totalTime = lyricsInfo.getLyricsLineInfos().lastEntry().getValue().getEndTime();
            this.lyricsInfo = lyricsInfo;
            currentLine = this.lyricsInfo.getTitle();
            nextLine = this.lyricsInfo.getLyricsLineInfos().get(0).getLineLyrics();
            afterNextLine = this.lyricsInfo.getLyricsLineInfos().get(1).getLineLyrics();
            String offsetStr = lyricsInfo.getLyricsTags().get(LyricsTags.TAG_OFFSET);
            String roleListStr = lyricsInfo.getLyricsTags().get(LyricsTags.TAG_ROLES);
            Log.d("KrcView", "Lyrics offset: " + offsetStr + "\n roles " + roleListStr);
            setRoleList(roleListStr);
            // A missing offset tag counts as 0; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            offset = Integer.valueOf(null == offsetStr ? "0" : offsetStr);
        }
    }

    /**
     * With lyricsInfo null, every later updateProgress returns at once, so the timer keeps running
     * but the display stops changing. lineIndex, progress and the role data are left as they were.
     */
    public void clearLyrics() {
        totalTime = 0;
        lyricsInfo = null;
        currentLine = "";
        nextLine = "";
        afterNextLine = "";
        offset = 0;
        Log.d("KrcView", "clearLyrics: complete");
    }

    /**
     * The fields are not set to null, so drawHead's isRecycled checks are what stop recycled
     * bitmaps from being drawn afterwards.
     */
    public final void recycleIcons() {
        if (femaleIcon != null)
            femaleIcon.recycle();
        if (maleIcon != null)
            maleIcon.recycle();
        if (defaultIcon != null)
            defaultIcon.recycle();
        if (femaleHead != null)
            femaleHead.recycle();
        if (maleHead != null)
            maleHead.recycle();
    }

    /**
     * Outside chorus mode, or when lineIndex has no role entry, the default color is used.
     * Otherwise roles "M", "F" and "D" each map to a fixed color, and any other role falls back to
     * the default.
     */
    private int getHighLightTextColor(){
        if (!chorus) {
            return defaultHighlightColor;
        }
        if(roleList != null && roleList.size() > lineIndex && lineIndex >= 0){
            switch (roleList.get(lineIndex)) {
                case "M":
                    return Color.parseColor("#FF25B2F6");
                case "F":
                    return Color.parseColor("#FFFA3C48");
                case "D":
                    return Color.parseColor("#FF1BC299");
            }
        }

        return defaultHighlightColor;
    }

    /**
     * Takes the list itself as roleList and rebuilds roleStarts in the same way as the String
     * overload.
     */
    private void setRoleList(List<String> roleStrings) {
        if (roleStrings == null) {
            return;
        }
        roleList = roleStrings;
        if (roleStarts == null) {
            roleStarts = new SparseArray<>();
        } else {
            roleStarts.clear();
        }
        for (int i = 0; i < roleList.size(); i++) {
            String role = roleList.get(i);
            if (i == 0) {
                roleStarts.put(0, role);
            } else if (!role.equals(roleList.get(i - 1))) {
                roleStarts.put(i, role);
            }
        }
    }

    /**
     * Splits the tag value into one role per character, e.g. "MMF" gives [M, M, F] and roleStarts
     * {0:"M", 2:"F"}. A null tag leaves the previous roles in place.
     */
    private void setRoleList(String roleStr) {
        if (roleStr == null) {
            return;
        }
        roleList.clear();
        char[] arr = roleStr.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            roleList.add(String.valueOf(arr[i]));
        }

        if (roleStarts == null) {
            roleStarts = new SparseArray<>();
        } else {
            roleStarts.clear();
        }
        for (int i = 0; i < roleList.size(); i++) {
            String role = roleList.get(i);
            if (i == 0) {
                roleStarts.put(0, role);
            } else if (!role.equals(roleList.get(i - 1))) {
                roleStarts.put(i, role);
            }
        }

    }

    /**
     * Centers the current line within the measured size; onDraw recomputes lineX anyway, because
     * the width changes with the text.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        lineX = getMeasuredWidth() / 2 - lineWidth / 2;
        lineY = getMeasuredHeight() / 2 - lineHeight / 2;
    }

    /**
     * Size and shadow are reset here because the sub-lines shrink the text size and drawHeads
     * removes the shadow during the previous frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShadowLayer(3, 1, 3, Color.parseColor("#FF000000"));
        paint.setTextSize(AppUtil.dp2px(mainTextSize));
        lineWidth = (int) (paint.measureText(currentLine) + 1f);
        lineX = getMeasuredWidth() / 2 - lineWidth / 2;
        //当前行已唱
        drawCurrentLine(canvas, getHighLightTextColor(), lineX, (int) (lineX + progress * lineWidth), highlightStrokeColor);
        //当前行未唱
        drawCurrentLine(canvas, normalTextColor, (int) (lineX + progress * lineWidth), lineX + lineWidth, strokeColor);

        // Both upcoming lines use the smaller size and are centered on their own width.
        paint.setTextSize(AppUtil.dp2px(subTextSize));
        nextLineWidth = (int) (paint.measureText(nextLine) + 1f);
        nextLineX = getMeasuredWidth() / 2 - nextLineWidth / 2;
        drawNextLine(canvas, normalTextColor, nextLineX, nextLineX + nextLineWidth);

        afterNextLineWidth = (int) (paint.measureText(afterNextLine) + 1f);
        afterNextLineX = getMeasuredWidth() / 2 - afterNextLineWidth / 2;
        drawAfterNextLine(canvas, normalTextColor, afterNextLineX, afterNextLineX + afterNextLineWidth);

        if (chorus) {
            drawHeads(canvas);
        }
    }

    /**
     * Checks the three visible line indices against roleStarts. Before the first line, lineIndex
     * is -1, so the first role appears beside the next-line row. The shadow is removed so the
     * bitmaps are drawn without it, and onDraw restores it on the next frame.
     */
    public final void drawHeads(Canvas canvas) {
        if (chorus && roleStarts != null) {
            paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            if (roleStarts.get(lineIndex) != null) {
                drawHead(canvas, roleStarts.get(lineIndex), lineX - headOffsetX, 0);
            }
            if (roleStarts.get(lineIndex + 1) != null) {
                drawHead(canvas, roleStarts.get(lineIndex + 1), nextLineX - headOffsetX, AppUtil.dp2px(28));
            }
            if (roleStarts.get(lineIndex + 2) != null) {
                drawHead(canvas, roleStarts.get(lineIndex + 2), afterNextLineX - headOffsetX, AppUtil.dp2px(52));
            }
        }
    }

    /**
     * Each icon is decoded and scaled to an iconSize square; the decoded original is recycled only
     * when a scaled copy replaced it.
     */
    public void initChorusIcon() {
        Bitmap tempMale = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_sign_male);
        if (tempMale.getWidth() == iconSize && tempMale.getHeight() == iconSize) {
            maleIcon = tempMale;
        } else {
            maleIcon = Bitmap.createScaledBitmap(tempMale, iconSize, iconSize, true);
            tempMale.recycle();
        }
        Bitmap tempFemale = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_sign_female);
        if (tempFemale.getWidth() == iconSize && tempFemale.getHeight() == iconSize) {
            femaleIcon = tempFemale;
        } else {
            femaleIcon = Bitmap.createScaledBitmap(tempFemale, iconSize, iconSize, true);
            tempFemale.recycle();
        }
        Bitmap tempDouble = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_sign_both);
        if (tempDouble.getWidth() == iconSize && tempDouble.getHeight() == iconSize) {
            defaultIcon = tempDouble;
        } else {
            defaultIcon = Bitmap.createScaledBitmap(tempDouble, iconSize, iconSize, true);
            tempDouble.recycle();
        }
    }

    /**
     * Both passes draw the whole line at lineX, and the clip decides which part shows. The stroke
     * goes first so the fill covers its inner half. A baseline at -ascent puts the top of the text
     * at y 0.
     */
    public final void drawCurrentLine(Canvas canvas, int color, int start, int end, int strokeColor) {
        canvas.save();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.clipRect(start, 0, end, getMeasuredHeight());
        canvas.drawText(currentLine, lineX, -paint.ascent(), paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText(currentLine, lineX, -paint.ascent(), paint);
        canvas.restore();
    }

    /**
     * The head image sits dp2px(3) inside the icon on both axes, over it; role "D" gets only its
     * icon. Null or recycled bitmaps are skipped, and unknown roles are only logged.
     */
    public final void drawHead(Canvas canvas, String role, float x, float y) {
        canvas.save();
        switch (role) {
            case "M":
                if (maleIcon != null && !maleIcon.isRecycled()) {
                    canvas.drawBitmap(maleIcon, x, y, paint);
                }
                if (maleHead != null && !maleHead.isRecycled()) {
                    canvas.drawBitmap(maleHead, x + AppUtil.dp2px(3), y + AppUtil.dp2px(3), paint);
                }
                break;
            case "D":
                if (defaultIcon != null && !defaultIcon.isRecycled()) {
                    canvas.drawBitmap(defaultIcon, x, y, paint);
                }
                break;
            case "F":
                if (femaleIcon != null && !femaleIcon.isRecycled()) {
                    canvas.drawBitmap(femaleIcon, x, y, paint);
                }
                if (femaleHead != null && !femaleHead.isRecycled()) {
                    canvas.drawBitmap(femaleHead, x + AppUtil.dp2px(3), y + AppUtil.dp2px(3), paint);
                }
                break;
            default:
                Log.e("KrcView", "drawHead: error " + role);
        }
        canvas.restore();
    }

    /**
     * The baseline is dp2px(32) below the top; start..end spans the full line width, so the clip
     * hides nothing.
     */
    public final void drawNextLine(Canvas canvas, int color, int start, int end) {
        canvas.save();

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.clipRect(start, 0, end, getMeasuredHeight());
        canvas.drawText(nextLine, nextLineX, AppUtil.dp2px(32) - paint.ascent(), paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(nextLine, nextLineX, AppUtil.dp2px(32) - paint.ascent(), paint);
        canvas.restore();
    }

    /**
     * Drawn like drawNextLine, with the baseline dp2px(56) below the top.
     */
    public final void drawAfterNextLine(Canvas canvas, int color, int start, int end) {
        canvas.save();

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText(afterNextLine, afterNextLineX, AppUtil.dp2px(56) - paint.ascent(), paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.clipRect(start, 0, end, getMeasuredHeight());
        canvas.drawText(afterNextLine, afterNextLineX, AppUtil.dp2px(56) - paint.ascent(), paint);
        canvas.restore();
    }

    /**
     * Crops the center square and paints it as a circle through a BitmapShader. Example: 300x200
     * gives diameter 200 and a crop starting at x 50, y 0. The caller's bitmap ends up recycled in
     * either branch, because when the crop returns the same object, the recycle after drawing hits
     * it.
     */
    public final Bitmap transformBitmap(Bitmap bitmap) {
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        LogUtil.log("KrcView", "transformBitmap: " + bitmap.getWidth() + "  " + bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - diameter) / 2, (bitmap.getHeight() - diameter) / 2, diameter, diameter);
        // Bitmap.createBitmap may return the source itself when the crop covers all of it;
        // recycling it here would then destroy the bitmap the shader still needs.
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        // The config is read from the cropped bitmap, which is still valid at this point.
        Bitmap output = Bitmap.createBitmap(diameter, diameter, cropped.getConfig());

        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        final float halfR = diameter / 2f;

        paint.setAntiAlias(false);
        paint.setDither(true);
        // A circle of radius diameter/2 centered in the square touches all four edges, so only the
        // inscribed disc takes the image.
        canvas.drawCircle(halfR, halfR, halfR, paint);

        cropped.recycle();
        return output;
    }

    /**
     * Round-crops the bitmap and scales it to headImageSize; the intermediate is recycled only
     * when scaling produced a new bitmap. The passed bitmap must not be used afterwards.
     */
    public void setMaleHead(Bitmap bitmap) {
        Bitmap tempBitmap = transformBitmap(bitmap);
        if (tempBitmap.getWidth() == headImageSize && tempBitmap.getHeight() == headImageSize) {
            maleHead = tempBitmap;
        } else {
            maleHead = Bitmap.createScaledBitmap(tempBitmap, headImageSize, headImageSize, true);
            if (tempBitmap != maleHead) {
                tempBitmap.recycle();
            }
        }
    }

    /**
     * Same steps as setMaleHead, storing the result for role "F".
     */
    public void setFemaleHead(Bitmap bitmap) {
        Bitmap tempBitmap = transformBitmap(bitmap);
        if (tempBitmap.getWidth() == headImageSize && tempBitmap.getHeight() == headImageSize) {
            femaleHead = tempBitmap;
        } else {
            femaleHead = Bitmap.createScaledBitmap(tempBitmap, headImageSize, headImageSize, true);
            if (tempBitmap != femaleHead) {
                tempBitmap.recycle();
            }
        }
    }

    /**
     * Time counts from this call, so a seek made with setLyricCurrentTime before start() is
     * overwritten here; seeking must come after start(). The task runs immediately and then every
     * 40 ms on the Timer thread.
     */
    public void start() {
        if (running) {
            if (paused) {
                resume();
            }
            return;
        }
        paused = false;
        if (chorus)
            initChorusIcon();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        startTime = System.currentTimeMillis();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        timer.schedule(timerTask, 0, 40);
        running = true;
    }

    public void setListener(EventTracker listener) {
        this.listener = listener;
    }

    /**
     * A second pause() before resume() moves pauseStartTime forward, and the earlier paused span
     * is lost from pausedDuration.
     */
    public void pause() {
        paused = true;
        pauseStartTime = System.currentTimeMillis();
    }

    /**
     * Example: paused at 10000 ms and resumed at 13000 ms adds 3000 ms to pausedDuration.
     */
    public void resume() {
        paused = false;
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
    }

    /**
     * Icons are recycled first; the progress fields are zeroed even when no timer exists.
     */
    public void stop() {
        recycleIcons();
        currentTime = 0;
        progress = 0;
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer.purge();
        timer = null;
        if (timerTask == null) {
            return;
        }
        timerTask.cancel();
        timerTask = null;
        running = false;
        pausedDuration = 0;
    }

    /**
     * Runs on the Timer thread; it writes the shared display fields and then asks the UI thread to
     * redraw.
     */
    public final void updateProgress() {
        LyricsInfo lyricsInfo = this.lyricsInfo;
        if (lyricsInfo == null) {
            return;
        }
        if (paused) {
            return;
        }


        //timer 40ms精度
        currentTime = (System.currentTimeMillis() - startTime) - pausedDuration + offset + backOffset;
        // This end check only runs while a listener is set; clearLyrics then makes later ticks
        // return at the null check.
        if (currentTime >= totalTime && null != listener) {
            listener.onLyricsEnd();
            clearLyrics();
            return;
        }

        // Intro phase: the title is highlighted by the share of time before the first line, e.g.
        // currentTime 1500 with a first start of 3000 gives 0.5.
        if (currentTime < lyricsInfo.getLyricsLineInfos().get(0).getStartTime()) {
            currentLine = lyricsInfo.getTitle();
            nextLine = lyricsInfo.getLyricsLineInfos().get(0).getLineLyrics();
            afterNextLine = lyricsInfo.getLyricsLineInfos().get(1).getLineLyrics();
            progress = 1.0f*currentTime/lyricsInfo.getLyricsLineInfos().get(0).getStartTime();
            postInvalidate();
            return;
        }
        // A linear scan picks the first line whose inclusive start..end range contains
        // currentTime; a null entry ends this tick without a redraw.
        for (int i = 0; i < lyricsInfo.getLyricsLineInfos().size(); i++) {
            LyricsLineInfo lyricsLineInfo = lyricsInfo.getLyricsLineInfos().get(i);
            if (null == lyricsLineInfo) {
                return;
            }
            if (currentTime >= lyricsLineInfo.getStartTime() && currentTime <= lyricsLineInfo.getEndTime()) {
                lineIndex = i;
                lineElapsedTime = currentTime - lyricsLineInfo.getStartTime();
                currentLine = lyricsLineInfo.getLineLyrics();
                break;
            }
        }

        // Upcoming lines come from indices lineIndex+1 and lineIndex+2, and a null lookup becomes
        // an empty string.
        if(lineIndex == lyricsInfo.getLyricsLineInfos().size()) {
            nextLine = "";
            afterNextLine = "";
        } else if(lineIndex == lyricsInfo.getLyricsLineInfos().size() - 1){
            LyricsLineInfo lyricsLineInfo = lyricsInfo.getLyricsLineInfos().get(lineIndex + 1);
            nextLine = lyricsLineInfo == null ? "" : lyricsLineInfo.getLineLyrics();
            afterNextLine = "";
        }else {
            LyricsLineInfo lyricsLineInfo = lyricsInfo.getLyricsLineInfos().get(lineIndex + 1);
            nextLine = lyricsLineInfo == null ? "" : lyricsLineInfo.getLineLyrics();
            lyricsLineInfo = lyricsInfo.getLyricsLineInfos().get(lineIndex + 2);
            afterNextLine = lyricsLineInfo == null ? "" : lyricsLineInfo.getLineLyrics();
        }

        LyricsLineInfo currentLineLyricsLineInfo = lyricsInfo.getLyricsLineInfos().get(lineIndex);

        if (null == currentLineLyricsLineInfo) {
            return;
        }

        // Each word gets an equal share of the line's progress, whatever its duration. With 4
        // words, wordShare = 0.25, so word 2 half sung gives 2*0.25 + 0.5*0.25 = 0.625 of the line width.
        float wordShare = 1f / currentLineLyricsLineInfo.lyricsWords.length;//总进度按字平均分给每个字
        // Primes the first word; the loop then finds the first word starting after the elapsed
        // time, and the word before it is the current one. Example: starts [0,300,900], intervals
        // [300,600,500], elapsed 600 gives wordIndex 1, light (600-300)/600 = 0.5, progress 1/3 +
        // 0.5/3 = 0.5.
        if (currentLineLyricsLineInfo.wordsStartTime.length > 0) {
            wordIndex = 0;
            lightWordProgress = Math.min(1f, 1.0f * (lineElapsedTime - currentLineLyricsLineInfo.wordsStartTime[0]) / currentLineLyricsLineInfo.wordsDisInterval[0]);
        }
        for (int i = 1; i < currentLineLyricsLineInfo.wordsStartTime.length; i++) {//从第二个字开始
            long timeOfLine = lineElapsedTime;
            int wordStartTime = currentLineLyricsLineInfo.wordsStartTime[i];

            if (timeOfLine >= wordStartTime) {
                // A passed start only settles the result for the last word; for earlier words the
                // loop moves on.
                if (i == currentLineLyricsLineInfo.wordsStartTime.length - 1) {
                    wordIndex = i;
                    lightWordProgress = 1.0f * (timeOfLine - wordStartTime) / currentLineLyricsLineInfo.wordsDisInterval[i];
                    if (lightWordProgress > 1f) {
                        lightWordProgress = 1f;
                    }
                }
            } else {
                wordIndex = i - 1;
                lightWordProgress = 1.0f * (timeOfLine - currentLineLyricsLineInfo.wordsStartTime[wordIndex]) / currentLineLyricsLineInfo.wordsDisInterval[wordIndex];
                if (lightWordProgress > 1f) {
                    lightWordProgress = 1f;
                }
                break;
            }
        }
        progress = wordIndex * wordShare + lightWordProgress * wordShare;
        Log.e("KrcView", "updateProgress: mWordIndex: " + wordIndex + "   mProgressOfLightWord: " + lightWordProgress + "   mProgress: " + progress);

        // postInvalidate may be called off the UI thread and schedules onDraw there.
        postInvalidate();
    }

}
