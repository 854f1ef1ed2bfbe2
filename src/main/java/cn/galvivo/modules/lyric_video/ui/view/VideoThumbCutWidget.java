package cn.galvivo.modules.lyric_video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galmelix.zhang.videothumbbar.VideoInfo;
import com.galmelix.zhang.videothumbbar.VideoParams;

import cn.galvivo.util.AppUtil;

/**
 * The lyric video's cut bar (VideoCutActivity): the clip's thumbnail strip (VideoThumbCutView),
 * dragged to move the chosen stretch along the clip, with a play cursor over it. The strip's width
 * shows the longest cut (maxDuration) with a 20 dp margin at each end, so the cut starts at the
 * left margin and ends where setRightCursorTime puts it. Times are seconds.
 */
public class VideoThumbCutWidget extends FrameLayout {

    public interface OnCursorChangeListener {
        void onCursorDragStart(View view, float time);

        void onCursorDragging(View view, float time);

        void onCursorDragEnd(View view, float time);
    }

    /** Set by the caller when the longest cut is held at its cap (about 20 s) rather than the music's length. */
    public boolean durationLimited;

    private final VideoThumbCutView thumbView;
    private final View playCursor;
    private VideoParams params;
    private OnCursorChangeListener listener;

    public VideoThumbCutWidget(Context context) {
        this(context, null);
    }

    public VideoThumbCutWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbView = new VideoThumbCutView(context);
        thumbView.setMaskColors(Color.parseColor("#99000000"), Color.TRANSPARENT);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playCursor = new View(context);
        playCursor.setBackgroundColor(Color.WHITE);
        playCursor.setVisibility(GONE);
        addView(playCursor, new LayoutParams(AppUtil.dp2px(2), LayoutParams.MATCH_PARENT));
        thumbView.setListener(new VideoThumbCutView.CursorListener() {
            @Override
            public void onCursorPressed(View view, float leftCursorTime) {
                if (listener != null) listener.onCursorDragStart(VideoThumbCutWidget.this, leftCursorTime);
            }

            @Override
            public void onCursorDragged(View view, float leftCursorTime) {
                if (listener != null) listener.onCursorDragging(VideoThumbCutWidget.this, leftCursorTime);
            }

            @Override
            public void onCursorReleased(View view, float leftCursorTime) {
                if (listener != null) listener.onCursorDragEnd(VideoThumbCutWidget.this, leftCursorTime);
            }
        });
    }

    public void setListener(OnCursorChangeListener listener) {
        this.listener = listener;
    }

    public void setVideoParams(VideoParams params) {
        this.params = params;
        VideoInfo info = new VideoInfo();
        info.duration = params.duration;
        info.visibleDuration = params.maxDuration;
        info.frameExtractor = params.decoder;
        thumbView.setVideoParams(info);
        float margin = AppUtil.dp2px(20) * 1f / getResources().getDisplayMetrics().widthPixels;
        thumbView.setLeftCursorTimeByPercent(margin);
    }

    public void setRightCursorTime(float time) {
        thumbView.setRightCursorTime(time);
        thumbView.invalidate();
    }

    public float getLeftCursorTime() {
        return Math.max(0, thumbView.getLeftCursorTime());
    }

    public float getRightCursorTime() {
        return thumbView.getRightCursorTime();
    }

    /** Shows the play cursor at the player's position (ms) over the strip. */
    public void setPlayCursor(int positionMs) {
        if (params == null || params.maxDuration <= 0) {
            return;
        }
        float seconds = positionMs / 1000f;
        float margin = AppUtil.dp2px(20);
        float x = margin + (seconds - thumbView.getLeftCursorTime()) / params.maxDuration * getWidth();
        playCursor.setTranslationX(x);
        playCursor.setVisibility(VISIBLE);
    }

    public void resetPlayCursor() {
        playCursor.setVisibility(GONE);
    }

    public void release() {
        thumbView.reset();
    }
}
