/*
 * Implements a video trim bar with two draggable thumbs that mark a clip's start and end, along
 * with time labels, time picker dialogs and a play cursor. Touches on the thumbs go to
 * CursorTouchHandler, which clamps each thumb's margin and turns it into a fraction of the crop
 * bar width. It pushes that fraction to cropBar as a cursor time, then reports it to CropListener.
 * Dialog and code driven changes go the other way: setLeftCursorTime and setRightCursorTime set
 * the cursor time, then move the thumb to time divided by video duration. setVideoParams must come
 * first, because the cursor setters, picker updates and touch handling all do nothing while
 * videoInfo is null.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.ui.dialog.VideoTimePickerDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.VideoClipInfo;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.draft.MediaTimeUtil;

/**
 * Clicks on the two time labels and the two action icons are handled here, while the thumbs are
 * driven by touchHandler.
 */
public class VideoCropThumbBarWidget extends RelativeLayout implements View.OnClickListener {
    public VideoCropThumbBarView cropBar;
    public TextView selectedTimeText, startTimeText, endTimeText;
    public View playCursorView;// 用于展示播放时的游标
    public RelativeLayout cropContainer;
    public ImageView leftThumb, rightThumb, leftActionIcon, rightActionIcon;
    /**
     * Created in initView and attached to both thumbs, so one instance holds the shared drag state
     * for whichever thumb was pressed last.
     */
    public CursorTouchHandler touchHandler;
    /**
     * Supplies duration and startOffset in seconds, which all percent and picker bounds are
     * computed from.
     */
    public VideoClipInfo videoInfo;
    public CropListener cropListener;

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public VideoCropThumbBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoCropThumbBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public float getDuration() {
        return cropBar.getDuration();
    }

    public float getLeftCursorTime() {
        return cropBar.getLeftCursorTime();
    }

    public float getRightCursorTime() {
        return cropBar.getRightCursorTime();
    }

    /**
     * Passes the requested small height to cropBar and returns the string it gives back.
     */
    public String getThumbTime(int smallSizeHeight) {
        return cropBar.saveThumbToFile(smallSizeHeight);
    }

    /**
     * Created lazily on the first click of the matching label and reused afterwards, so
     * update*PickerTime can only run once these exist.
     */
    public VideoTimePickerDialog startTimePicker;
    public VideoTimePickerDialog endTimePicker;

    public void hidePlayCursor() {
        playCursorView.setVisibility(View.GONE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The two pickers and the two action icons have parallel logic; the icons act on whichever
        // thumb was last pressed, as set by onTouch on ACTION_DOWN.
        switch (v.getId()) {
            case R.id.btn_start_time:
                if (startTimePicker == null) {
                    // The dialog is bound to the top activity at first use and kept, so later
                    // shows reuse that activity.
                    Activity activity = ActivityUtils.getTopActivity();
                    startTimePicker = new VideoTimePickerDialog(activity, new VideoTimePickerDialog.TimePickerListener() {
                        @Override
                        public void onConfirm() {
                            // The confirmed time goes through setLeftCursorTime, so the three
                            // second minimum span is applied to picked values too.
                            setLeftCursorTime(startTimePicker.getSelectedTime());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    startTimePicker.setTitle("开始时间");
                }
                // Pushes the current bounds and selection into the dialog before showing it, so it
                // never opens with stale cursor values.
                updateStartPickerTime();// 更新后再显示
                startTimePicker.show();
                break;
            case R.id.btn_end_time:
                if (endTimePicker == null) {
                    Activity activity = ActivityUtils.getTopActivity();
                    endTimePicker = new VideoTimePickerDialog(activity, new VideoTimePickerDialog.TimePickerListener() {
                        @Override
                        public void onConfirm() {
                            setRightCursorTime(endTimePicker.getSelectedTime());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    endTimePicker.setTitle("结束时间");
                }
                updateEndPickerTime();
                endTimePicker.show();
                break;
            case R.id.left_action_icon:
                if (leftThumb.isSelected()) {
                    // Acts only when the left cursor has moved more than 0.1 s from the start.
                    // Re-applying its current time runs the span rule and re-syncs the thumb and
                    // labels before the listener is told.
                    if (cropBar.getLeftCursorTime() > 0.1F) {
                        setLeftCursorTime(cropBar.getLeftCursorTime());
                        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
                        cropListener.onDragEnd(v, cropBar.getLeftCursorTime(), false);
                    } else {
                        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step_sel);
                    }
                } else if (rightThumb.isSelected()) {
                    // 如果裁剪长度大于3秒则可以保存
                    if (cropBar.getRightCursorTime() - cropBar.getLeftCursorTime() >= 3.0F) {
                        setRightCursorTime(cropBar.getRightCursorTime());
                        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
                        rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button);
                        cropListener.onDragEnd(v, cropBar.getRightCursorTime(), true);
                    } else {
                        ToastUtils2.showShortToast(getContext(), "截取长度最少" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "秒");
                    }
                }
                break;
            case R.id.right_action_icon:
                if (leftThumb.isSelected()) {
                    // 如果裁剪长度大于3秒则可以保存
                    if (cropBar.getRightCursorTime() - cropBar.getLeftCursorTime() >= 3.0F) {
                        setLeftCursorTime(cropBar.getLeftCursorTime());
                        rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button);
                        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
                        cropListener.onDragEnd(v, cropBar.getLeftCursorTime(), false);
                    } else {
                        ToastUtils2.showShortToast(getContext(), "截取长度最少" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "秒");
                    }
                } else if (rightThumb.isSelected()) {
                    // Commits only when the right cursor is short of cropBar's right border time;
                    // at the border the icon just switches to its selected image.
                    if (cropBar.getRightCursorTime() < cropBar.getRightBorderTime()) {
                        setRightCursorTime(cropBar.getRightCursorTime());
                        rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button);
                        cropListener.onDragEnd(v, cropBar.getRightCursorTime(), true);
                    } else {
                        rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button_sel);
                    }
                }
                break;
        }
        // Reports the click to the Sensors Data analytics SDK after the widget has handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void initView(Context context) {
        // Inflates the layout with this widget as the parent, so every findViewById below searches
        // that inflated tree.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_video_crop_thumb, this);
        cropBar = (VideoCropThumbBarView) root.findViewById(R.id.crop_thumb_bar);
        selectedTimeText = (TextView) root.findViewById(R.id.text_selected_time);
        playCursorView = root.findViewById(R.id.cursor_play);
        cropContainer = (RelativeLayout) root.findViewById(R.id.rl_crop_container);
        startTimeText = (TextView) root.findViewById(R.id.btn_start_time);
        endTimeText = (TextView) root.findViewById(R.id.btn_end_time);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        leftThumb = (ImageView) root.findViewById(R.id.thumb_left);
        rightThumb = (ImageView) root.findViewById(R.id.thumb_right);
        leftActionIcon = (ImageView) root.findViewById(R.id.left_action_icon);
        rightActionIcon = (ImageView) root.findViewById(R.id.right_action_icon);
        leftActionIcon.setOnClickListener(this);
        rightActionIcon.setOnClickListener(this);

        // The left action icon starts in its selected image, the same one setBackEnable(true)
        // uses.
        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step_sel);

        touchHandler = new CursorTouchHandler();
        leftThumb.setOnTouchListener(touchHandler);
        rightThumb.setOnTouchListener(touchHandler);

        // An ARGB color with alpha 0x80, handed to cropBar as its mask color.
        final int maskColor = Color.parseColor("#80000000");
        cropBar.setMaskColor(maskColor);
    }

    public void resetCropBar() {
        cropBar.release();
    }

    /**
     * Precondition: endTimePicker must be non-null, which holds when it is called from onClick
     * after the dialog is created.
     */
    public final void updateEndPickerTime() {
        if (videoInfo == null) {
            return;
        }
        // ---------------最小时间---------------
        float minTime = getLeftCursorTime();
        if (minTime < 0) {
            minTime = 0;
        }
        minTime += videoInfo.startOffset;
        // Each bound is split into minutes, seconds and tenths. For 75.3: min = 1, sec = (int)75.3
        // % 60 = 15, tenths = (75.3 + 0.001 - 75) * 10 = 3.01, truncated to 3. The 0.001 guards
        // against a float just below a tenth boundary.
        int min_min = (int) (minTime / 60);// 分
        int min_sec = (int) minTime % 60;// 秒
        int min_msec = (int) ((minTime + 0.001F - (int) minTime) * 10);// 0.1秒
        // ---------------最大时间---------------
        float maxTime = videoInfo.duration;
        int max_min = (int) (maxTime / 60);
        int max_sec = (int) maxTime % 60;
        int max_msec = (int) (((maxTime + 0.001F) - (int) maxTime) * 10);
        // ---------------当前时间---------------
        float rightTime = getRightCursorTime();
        // When the right cursor sits exactly at the video end, the max digits are reused as the
        // selection, so the picker shows its upper bound.
        if (Float.compare(rightTime, videoInfo.duration) == 0) {
            endTimePicker.syncPickers(min_min, min_sec, min_msec, max_min, max_sec, max_msec, max_min, max_sec, max_msec);
        } else {
            int sel_min = (int) (rightTime / 60);
            int sel_sec = (int) rightTime % 60;
            int sel_msec = (int) (((rightTime + 0.001F) - (int) rightTime) * 10);
            endTimePicker.syncPickers(min_min, min_sec, min_msec, max_min, max_sec, max_msec, sel_min, sel_sec, sel_msec);
        }
    }

    /**
     * 设置裁剪窗口中播放游标的位置
     *
     * @param msec 当前播放的时间
     */
    public void setPlayCursor(float msec) {
        final float leftTime = cropBar.getLeftCursorTime() * 1000;
        final float rightTime = cropBar.getRightCursorTime() * 1000;
        final float duration = rightTime - leftTime;
        if (msec < leftTime || msec > rightTime) {
            return;
        }
        showPlayCursor();

        int[] locLeft = new int[2];
        leftThumb.getLocationOnScreen(locLeft);
        int[] locRight = new int[2];
        rightThumb.getLocationOnScreen(locRight);
        // The on-screen distance between the two thumbs is the track length the cursor moves
        // along.
        int range = locRight[0] - locLeft[0];

        // Example: left 2 s, right 12 s, msec 7000 gives percent 0.5. With the thumbs 400 px apart
        // the offset is 200, and the cursor margin is the left thumb's screen x + 200 + 10 dp.
        float percent = (msec - leftTime) / duration;
        int leftOffsetMargin = (int) (percent * range);
        RelativeLayout.LayoutParams lp = (LayoutParams) playCursorView.getLayoutParams();
        // 留出10dp的边距
        int margin = locLeft[0] + leftOffsetMargin + AppUtil.dp2px(10.0F);
        lp.setMargins(margin, 0, 0, 0);
        playCursorView.setLayoutParams(lp);
    }

    /**
     * 更新开始时间的数据
     */
    public final void updateStartPickerTime() {
        if (videoInfo == null) {
            return;
        }
        // ---------------最大时间---------------
        float minTime = getRightCursorTime();
        if (minTime > videoInfo.duration) {
            minTime = videoInfo.duration;
        }
        minTime -= videoInfo.startOffset;
        int min_min = (int) (minTime / 60);
        int min_sec = (int) minTime % 60;
        int min_msec = (int) ((minTime + 0.001F - (int) minTime) * 10);
        // ---------------当前时间---------------
        float rightTime = getLeftCursorTime();
        // A left cursor exactly at 0 selects 0:00.0 directly. Any other value is split into
        // minutes, seconds and tenths the same way as in updateEndPickerTime.
        if (Float.compare(rightTime, 0) == 0) {
            startTimePicker.syncPickers(0, 0, 0, min_min, min_sec, min_msec, 0, 0, 0);
        } else {
            int sel_min = (int) (rightTime / 60);
            int sel_sec = (int) rightTime % 60;
            int sel_msec = (int) (((rightTime + 0.001F) - (int) rightTime) * 10);
            startTimePicker.syncPickers(0, 0, 0, min_min, min_sec, min_msec, sel_min, sel_sec, sel_msec);
        }
    }

    /**
     * 设置能否可以回退
     */
    public void setBackEnable(boolean enabled) {
        // true shows the selected left icon image and false the plain one.
        if (enabled) {
            leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step_sel);
        } else {
            leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
        }
    }

    /**
     * 设置左游标时间（如果时间间隔小于3秒，则调整为距右游标3.001秒，且不小于0）
     */
    public void setLeftCursorTime(float time) {
        if (videoInfo == null) {
            return;
        }
        // If fewer than 3 s would remain before the right cursor, the left cursor is pulled back
        // to 3.001 s before it, clamped at 0. Example: right 10, requested 8 gives span 2, so time
        // becomes 6.999.
        float duration = cropBar.getRightCursorTime() - time;
        if (Float.compare(duration, 3.0F) < 0) {
            duration = 3.001F;
            time = cropBar.getRightCursorTime() - duration;
            if (time < 0) {
                time = 0;
            }
        }
        // The cursor time is set first, and the thumb then moves to time / duration of the bar
        // width, so the thumb follows the time and not the reverse.
        cropBar.setLeftCursorTime(time);
        cropBar.invalidate();
        touchHandler.setLeftCursorPercent(time / videoInfo.duration);

        startTimeText.setText(MediaTimeUtil.formatSeconds(time));
        setCropTimeText(duration);
    }

    public void setListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * 设置右游标时间
     */
    public void setRightCursorTime(float time) {
        if (videoInfo == null) {
            return;
        }
        // Mirrors setLeftCursorTime: a span under 3 s pushes the right cursor to left + 3.001.
        // There is no upper clamp here, so a value past the duration is passed on as is.
        float duration = time - cropBar.getLeftCursorTime();
        if (Float.compare(duration, 3.0F) < 0) {
            duration = 3.001F;
            time = cropBar.getLeftCursorTime() + duration;
        }

        cropBar.setRightCursorTime(time);
        cropBar.invalidate();
        touchHandler.setRightCursorPercent(time / videoInfo.duration);
        endTimeText.setText(MediaTimeUtil.formatSeconds(time));
        setCropTimeText(duration);
    }

    public void setVideoParams(VideoClipInfo info) {
        videoInfo = info;
        // Parameters are applied only for a positive duration, which also keeps the percent
        // division below from dividing by zero. videoInfo is stored even for null or zero
        // duration.
        if (info != null && info.duration > 0) {
            cropBar.setVideoParams(info);
            // The minimum thumb gap becomes startOffset / duration, replacing the 0.05 default.
            // Example: offset 3 s of 60 s gives 0.05.
            touchHandler.setMinPercent(info.startOffset / info.duration);
        }
    }

    public void showPlayCursor() {
        playCursorView.setVisibility(View.VISIBLE);
    }

    private void setCropTimeText(float duration) {
        if (videoInfo == null) {
            return;
        }
        // The shown length is capped at the video duration. The trailing quote after the formatted
        // time is part of the label text.
        if (duration > videoInfo.duration)
            duration = videoInfo.duration;
        String text = MediaTimeUtil.formatSeconds(duration);
        selectedTimeText.setText("已经选择" + text + "\"");
    }

    /**
     * Turns raw touch movement into thumb margins, clamps them, and converts margins back into
     * cursor percents of cropBar's width.
     */
    public class CursorTouchHandler implements View.OnTouchListener {
        /**
         * downX and startMargin record the finger and thumb positions at ACTION_DOWN. maxMargin is
         * the lower clamp and minMargin the upper clamp, for both thumbs.
         */
        public float downX, startMargin, maxMargin, minMargin;
        /**
         * Time of the last "minimum length" toast, used to show it at most once every 3000 ms.
         */
        public long lastToastTime;
        /**
         * Minimum distance between thumbs, as a fraction of cropBar width; setVideoParams replaces
         * it.
         */
        public float minPercent = 0.05f;
        public float gapPx = AppUtil.dp2px(1.0F);

        public final float getThumbPercent(View thumb) {
            if (thumb == leftThumb) {
                // The thumb's left margin divided by cropBar's width. Only the right thumb's
                // result is capped at 1.
                return ((LayoutParams) thumb.getLayoutParams()).leftMargin * 1.0f / cropBar.getWidth();
            } else {
                float percent = ((LayoutParams) thumb.getLayoutParams()).leftMargin * 1.0f / cropBar.getWidth();
                float result = (percent > 1) ? 1 : percent;
                return result;
            }
        }

        /**
         * x is a pixel margin, not a fraction; it is truncated with intValue before it is set as
         * the left margin.
         */
        public final void setThumbPercent(View thumb, Float x) {
            LayoutParams params = (LayoutParams) thumb.getLayoutParams();
            params.setMargins(x.intValue(), 0, 0, 0);
            thumb.setLayoutParams(params);

            updateLabelPosition(thumb);
        }

        /**
         * Keeps each time label 6 dp to the right of its thumb's current left margin.
         */
        public final void updateLabelPosition(View thumb) {
            if (thumb == leftThumb) {
                int left = ((LayoutParams) leftThumb.getLayoutParams()).leftMargin;
                int stMargin = left + AppUtil.dp2px(6.0F);
                ((LayoutParams) startTimeText.getLayoutParams()).setMargins(stMargin, 0, 0, 0);
            } else if (thumb == rightThumb) {
                int left = ((LayoutParams) rightThumb.getLayoutParams()).leftMargin;
                int etMargin = left + AppUtil.dp2px(6.0F);
                ((LayoutParams) endTimeText.getLayoutParams()).setMargins(etMargin, 0, 0, 0);
            }
        }

        /**
         * Snaps the cursor time of the pressed thumb to its current position before reporting the
         * drag start. The last argument is true for the right thumb.
         */
        public void notifyDragStart(View dragView, float leftPercent, float rightPercent) {
            if (dragView == leftThumb) {
                cropBar.setLeftCursorTimeByPercent(leftPercent);
                cropListener.onDragStart(dragView, cropBar.getLeftCursorTime(), false);
            } else if (dragView == rightThumb) {
                cropBar.setRightCursorTimeByPercent(rightPercent);
                cropListener.onDragStart(dragView, cropBar.getRightCursorTime(), true);
            }
        }

        /**
         * Runs on every move: updates the cursor from its percent, then its label and the selected
         * length, then notifies the listener if one is set.
         */
        public void notifyDragMoved(View dragView, float leftPercent, float rightPercent) {
            if (dragView == leftThumb) {
                cropBar.setLeftCursorTimeByPercent(leftPercent);
                startTimeText.setText(MediaTimeUtil.formatSeconds(cropBar.getLeftCursorTime()));
            } else if (dragView == rightThumb) {
                cropBar.setRightCursorTimeByPercent(rightPercent);
                endTimeText.setText(MediaTimeUtil.formatSeconds(cropBar.getRightCursorTime()));
            }
            setCropTimeText(cropBar.getRightCursorTime() - cropBar.getLeftCursorTime());
            if (cropListener != null) {
                if (dragView == leftThumb) {
                    cropListener.onCursorMoved(dragView, cropBar.getLeftCursorTime(), false);
                } else if (dragView == rightThumb) {
                    cropListener.onCursorMoved(dragView, cropBar.getRightCursorTime(), true);
                }
            }
        }

        /**
         * Same sequence as notifyDragMoved, but it ends with onDragEnd so the listener can commit
         * the final time.
         */
        public void notifyDragEnd(View dragView, float leftPercent, float rightPercent) {
            if (dragView == leftThumb) {
                cropBar.setLeftCursorTimeByPercent(leftPercent);
                startTimeText.setText(MediaTimeUtil.formatSeconds(cropBar.getLeftCursorTime()));
            } else if (dragView == rightThumb) {
                cropBar.setRightCursorTimeByPercent(rightPercent);
                endTimeText.setText(MediaTimeUtil.formatSeconds(cropBar.getRightCursorTime()));
            }
            setCropTimeText(cropBar.getRightCursorTime() - cropBar.getLeftCursorTime());
            if (cropListener != null) {
                if (dragView == leftThumb) {
                    cropListener.onDragEnd(dragView, cropBar.getLeftCursorTime(), false);
                } else if (dragView == rightThumb) {
                    cropListener.onDragEnd(dragView, cropBar.getRightCursorTime(), true);
                }
            }
        }

        /**
         * Converts a 0..1 fraction to a pixel margin over cropBar's width. Example: width 1000 and
         * 0.25 give a 250 px margin.
         */
        public void setLeftCursorPercent(float percent) {
            float x = cropBar.getWidth() * percent;
            setThumbPercent(leftThumb, x);
        }

        public void setMinPercent(float percent) {
            minPercent = percent;
        }

        public void setRightCursorPercent(float percent) {
            float x = cropBar.getWidth() * percent;
            setThumbPercent(rightThumb, x);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are consumed but ignored until video parameters are set.
            if (videoInfo == null) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    // Marks which thumb is active; the action icons read this state in onClick.
                    if (v == rightThumb) {
                        rightThumb.setSelected(true);
                        leftThumb.setSelected(false);
                    } else if (v == leftThumb) {
                        rightThumb.setSelected(false);
                        leftThumb.setSelected(true);
                    }

                    if (v == leftThumb) {
                        int left = ((LayoutParams) v.getLayoutParams()).leftMargin;
                        startMargin = left;

                        RelativeLayout.LayoutParams params = (LayoutParams) rightThumb.getLayoutParams();
                        maxMargin = 0;
                        // The left thumb may travel from 0 up to the right thumb's margin minus
                        // the minimum gap and 1 dp. Example: width 1000, minPercent 0.05, right at
                        // 800 gives 750 px minus 1 dp.
                        minMargin = params.leftMargin - cropBar.getWidth() * minPercent - gapPx;

                        rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button);
                    } else if (v == rightThumb) {
                        int left = ((LayoutParams) v.getLayoutParams()).leftMargin;
                        startMargin = left;

                        RelativeLayout.LayoutParams params = (LayoutParams) leftThumb.getLayoutParams();
                        // The right thumb must stay at least the minimum gap plus 1 dp past the
                        // left thumb, and may go up to the container width minus its own width.
                        maxMargin = params.leftMargin + gapPx + cropBar.getWidth() * minPercent;

                        minMargin = cropContainer.getWidth() - v.getWidth();
                        leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
                    }
                    notifyDragStart(v, getThumbPercent(leftThumb), getThumbPercent(rightThumb));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement is measured in raw screen coordinates from the down point and added
                    // to the margin recorded then, so layout changes during the drag do not shift
                    // the reference.
                    float move = event.getRawX() - downX;
                    float marginPx = startMargin + move;
                    // Hitting the lower clamp marks the left thumb as at the start. For the right
                    // thumb it means the minimum length, which shows a throttled toast.
                    if (marginPx <= maxMargin) {
                        marginPx = maxMargin;
                        if (v == leftThumb) {
                            leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step_sel);
                        } else {
                            if (System.currentTimeMillis() - lastToastTime > 3000) {
                                ToastUtils2.showShortToast(getContext(), "截取长度最少3秒");
                                lastToastTime = System.currentTimeMillis();
                            }
                        }
                    } else {
                        if (v == leftThumb) {
                            leftActionIcon.setImageResource(R.mipmap.ccp_validate_next_step);
                        }
                    }
                    // Hitting the upper clamp selects the right icon for the right thumb. For the
                    // left thumb it means the minimum gap, which shows the throttled toast.
                    if (marginPx >= minMargin) {
                        marginPx = minMargin;
                        if (v == rightThumb) {
                            rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button_sel);
                        } else {
                            if (System.currentTimeMillis() - lastToastTime > 3000) {
                                ToastUtils2.showShortToast(getContext(), "截取长度最少3秒");
                                lastToastTime = System.currentTimeMillis();
                            }
                        }
                    } else {
                        if (v == rightThumb) {
                            rightActionIcon.setImageResource(R.mipmap.ggg_lubo_cropping_button);
                        }
                    }
                    // The clamped margin is applied before the percents are read back, so
                    // listeners see the clamped position.
                    setThumbPercent(v, marginPx);

                    notifyDragMoved(v, getThumbPercent(leftThumb), getThumbPercent(rightThumb));
                    break;
                case MotionEvent.ACTION_UP:
                    // The final position is reported on ACTION_UP only; ACTION_CANCEL is not
                    // handled here.
                    notifyDragEnd(v, getThumbPercent(leftThumb), getThumbPercent(rightThumb));
                    break;
            }
            // Returning true for every event keeps the rest of the gesture coming to this handler.
            return true;
        }
    }

    /**
     * Callbacks get times in seconds from cropBar. The boolean is true when the right thumb is the
     * one being dragged.
     */
    public interface CropListener {
        void onCursorMoved(View dragView, float cursorTime, boolean altered);

        void onDragStart(View view, float time, boolean right);

        void onDragEnd(View view, float time, boolean right);
    }
}
