/*
 * Shows a progress overlay window, managed through a WindowManager, for video encoding and
 * uploading. It has two shapes: a large rectangle with a cover, status text, percentage, progress
 * bar and action button, or a small oval with an oval progress view and a bare number. Both
 * layouts are inflated once and stacked in this frame. Toggling the shape swaps their visibility,
 * then resizes and moves the window through the shared windowLayoutParams. One touch listener on
 * both layouts tells taps from drags: taps toggle the shape and notify the listener, drags move
 * the window, and five seconds after attachment a rectangle shrinks to the oval by itself.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.richtext.DisplayUtils;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.modules.short_film.bean.FloatViewParams;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 浮窗视图
 */
public class FloatWindowView extends FrameLayout {

    /**
     * Holds the rectangle's width, height, x and y and the status bar height; the rectangle is
     * always restored to these values, not to where it was last dragged.
     */
    public FloatViewParams viewParams;
    public WindowManager windowManager = null;
    /**
     * Smallest window y allowed while dragging, copied from viewParams.statusBarHeight in
     * initWindowParams.
     */
    public int statusBarOffset = 0;

    public Context context;

    /**
     * Layout params supplied by the creator; updateWindowSize and updateWindowPosition change this
     * same object before pushing it to the window manager.
     */
    public WindowManager.LayoutParams windowLayoutParams;
    public ConstraintLayout rootLayout;

    //封面
    public ImageView coverImage;
    //状态栏
    public TextView statusText;
    public TextView actionButton;//查看，重新上传
    public TextView percentText;
    public ProgressBar progressBar;

    /**
     * Set on the first ACTION_MOVE that leaves the touch slop and cleared on every down and up;
     * while true, moves reposition the window and the final up is not treated as a tap.
     */
    public boolean isDragging = false;
    /**
     * Touch position inside the touched view at ACTION_DOWN, subtracted from raw pointer
     * coordinates when computing the window position.
     */
    public float downX;
    public float downY;

    /**
     * Raw screen coordinates at ACTION_DOWN and at the latest event; isTapGesture compares these
     * two pairs.
     */
    public float downRawX;
    public float downRawY;
    public float moveRawX;
    public float moveRawY;

    /**
     * Width and height of the oval window, 46dp converted to pixels.
     */
    public int ovalSize;//小椭圆尺寸

    // 图形状态
    public enum ShapeState {
        OVAL,      // 小椭圆
        RECTANGLE  // 大矩形
    }

    // 添加状态变量
    public ShapeState shapeState = ShapeState.RECTANGLE; // 默认大矩形状态
    public View normalView; // 原有视图
    public View ovalView; // 椭圆形浮窗视图
    public FloatWindowOvalView ovalProgressView; // 小圆圈状态进度条
    public TextView ovalPercentText; // 小圆圈状态百分比文字
    /**
     * Created on each attach and used only to run autoShrinkTask after a delay.
     */
    public Handler handler;
    public Runnable autoShrinkTask;
    public FloatWindowListener floatViewListener;

    public void setFloatViewListener(FloatWindowListener l) {
        this.floatViewListener = l;
    }

    public State state;

    /**
     * The state is stored before the null check, so a null state clears it and leaves every view
     * unchanged, and onCloseClick then only tracks the click.
     */
    public void setState(int percent, State state) {
        this.state = state;
        if (state == null) {
            return;
        }

        // A reported 100 is shown as 99% and sets the bar to 99, so completion appears only
        // through the success texts.
        if (percent > 99) {//防止出现100%的情况
            percent = 99;
        }
        // Only ENCODING and UPLOADING write the oval's number and progress; the other states leave
        // the oval showing the last value it received.
        switch (state) {
            case ENCODING: {
                //设置大图状态
                statusText.setText("视频生成中，请勿退出应用");
                percentText.setText(percent + "%");
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("查看");
                //设置小图状态
                ovalPercentText.setText(percent + "");
                ovalProgressView.setProgress(percent);
                break;
            }
            case ENCODING_SUCCESS: {
                //状态栏
                statusText.setText("生成成功！");
                percentText.setText(percent + "%");
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("查看");
                break;
            }
            case ENCODING_FAIL: {
                //状态栏
                statusText.setText("生成失败，请重试");
                percentText.setText(percent + "%");
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("查看");
                break;
            }
            case UPLOADING: {
                //设置大图状态
                percentText.setText(percent + "%");
                statusText.setText("视频上传中");
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // The action button is hidden while uploading, whereas every encoding state shows
                // it as 查看.
                actionButton.setVisibility(View.GONE);
                //设置小图状态
                ovalPercentText.setText(percent + "");
                ovalProgressView.setProgress(percent);
                break;
            }
            case UPLOAD_SUCCESS: {
                //状态栏
                statusText.setText("上传成功！");
                // Upload results hide the bar and percentage with INVISIBLE, which keeps their
                // layout space, and the percent argument is not used.
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("查看");
                break;
            }
            case UPLOAD_FAIL: {
                //状态栏
                statusText.setText("上传失败，已保存到本地");
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("重新上传");
                break;
            }
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }


    /**
     * Runs init at once, so viewParams must already carry size, position and status bar height.
     */
    public FloatWindowView(Context context, FloatViewParams viewParams, WindowManager.LayoutParams wmParams) {
        super(context);
        this.viewParams = viewParams;
        this.windowLayoutParams = wmParams;
        this.context = context;
        init();
    }

    /**
     * Window params come first because initViews ends by sizing rootLayout from viewParams.
     */
    public final void init() {
        initWindowParams();
        initViews();
    }

    public final void initWindowParams() {
        context = getContext();
        windowManager = DisplayUtils.getWindowManager(context);

        statusBarOffset = viewParams.statusBarHeight;

        // 计算小椭圆尺寸
        ovalSize = DisplayUtils.dp2px(context, 46);
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both layouts are inflated without a parent and added to this frame below; the same
        // touchListener goes on the rectangle's root and on the oval progress view, so either
        // shape can be dragged or tapped.
        normalView = inflater.inflate(R.layout.float_window_layout, null);
        rootLayout = normalView.findViewById(R.id.rlRoot);
        rootLayout.setOnTouchListener(touchListener);

        coverImage = normalView.findViewById(R.id.ivCoverImage);
        statusText = normalView.findViewById(R.id.tvStatus);
        actionButton = normalView.findViewById(R.id.btnClose);
        percentText = normalView.findViewById(R.id.tvPercentage);
        progressBar = normalView.findViewById(R.id.progress_bar);

        // 椭圆状态视图
        ovalView = inflater.inflate(R.layout.float_window_oval_layout, null);
        ovalProgressView = ovalView.findViewById(R.id.ovalProgressView);
        ovalPercentText = ovalView.findViewById(R.id.ovalPercentText);
        ovalProgressView.setOnTouchListener(touchListener);

        // 初始状态显示大矩形
        ovalView.setVisibility(GONE);

        bindClickListeners();
        addView(normalView);
        addView(ovalView);
        // Sizes the inner layout to the rectangle; the window's own size comes from the layout
        // params supplied by the creator.
        setViewSize(viewParams.width, viewParams.height);
    }

    public final OnTouchListener touchListener = this::onTouch;

    private boolean onTouch(View view, MotionEvent event) {
        return handleTouch(event);
    }

    //点击事件判断
    public final boolean isTapGesture() {
        // Both axes must stay within the slop, so with a slop of 24px a pointer that moved 10px
        // across and 30px down is not a tap.
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        return (Math.abs(downRawX - moveRawX) <= touchSlop) &&
                (Math.abs(downRawY - moveRawY) <= touchSlop);
    }

    public boolean handleTouch(MotionEvent event) {
        // Other actions fall through the switch, and the method still returns true so the
        // gesture's later events keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;

                downX = event.getX();
                downY = event.getY();
                moveRawX = downRawX = event.getRawX();
                moveRawY = downRawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                moveRawX = event.getRawX();
                moveRawY = event.getRawY();

                if (!isDragging) {
                    // The move that first leaves the slop only sets isDragging; the window starts
                    // following from the next move.
                    isDragging = !isTapGesture();
                } else {
                    updateDragPosition();
                }
                break;

            case MotionEvent.ACTION_UP:
                // The tap test uses the last raw coordinates and is skipped once the gesture has
                // become a drag, even if it ends back within the slop of its start.
                if (!isDragging && isTapGesture()) {
                    //可能是状态切换
                    toggleShape();

                    if (floatViewListener != null) {
                        floatViewListener.onClick();
                    }
                }
                isDragging = false;
                break;
        }
        return true;
    }

    /**
     * 切换浮窗形状
     */
    public final void toggleShape() {
        // Any state other than OVAL is treated as the rectangle through the default label.
        switch (shapeState) {
            case RECTANGLE:
            default: // 大矩形 -> 小椭圆
                normalView.setVisibility(View.GONE);
                ovalView.setVisibility(View.VISIBLE);
                shapeState = ShapeState.OVAL;

                // 更新窗口尺寸
                setViewSize(ovalSize, ovalSize);
                // The inner layout is resized through its layout params and the window separately
                // through the window manager.
                updateWindowSize(ovalSize, ovalSize);

                // 移到屏幕右侧边缘
                int newX = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 14);
                // The oval keeps the rectangle's stored y and sits at the screen width minus 14dp,
                // so a drag made before shrinking is not carried over; on a 1080px-wide screen at
                // density 3, the oval's x is 1080 - 42 = 1038.
                int newY = viewParams.y;
                updateWindowPosition(newX, newY);

                break;

            case OVAL: // 小椭圆 -> 大矩形
                normalView.setVisibility(View.VISIBLE);
                ovalView.setVisibility(View.GONE);
                shapeState = ShapeState.RECTANGLE;

                // 恢复窗口尺寸
                setViewSize(viewParams.width, viewParams.height);
                updateWindowSize(viewParams.width, viewParams.height);
                // Returns to the stored rectangle position, dropping any drag of the oval.
                updateWindowPosition(viewParams.x, viewParams.y);
                break;
        }
    }

    public final void bindClickListeners() {
        actionButton.setOnClickListener(this::onCloseClick);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        // Needs both a listener and a state; the listener hears every state, but only
        // UPLOAD_SUCCESS also opens LocalAndDraftActivity here.
        if ((floatViewListener != null) && (state != null)) {
            /*
             * 点击状态按钮跳转。
             */
            floatViewListener.onStateChanged(state);
            switch (state) {
                case UPLOAD_SUCCESS:
                    LocalAndDraftActivity.showActivity(context, false);
                    break;
            }
        }
        // Runs whether or not the listener was called.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    public final void setViewSize(int width, int height) {
        // Does nothing when called before initViews has found rootLayout.
        if (rootLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            rootLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 开始计时
        handler = new Handler();
        autoShrinkTask = () -> {
            if (shapeState == ShapeState.RECTANGLE) {
                toggleShape();
            }
        };
        // After five seconds attached, the window shrinks to the oval if it is still a rectangle.
        // If the user has already shrunk it, the task leaves it as it is.
        handler.postDelayed(autoShrinkTask, 5000); // 5秒后自动切换形状
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending shrink so it never runs after the view leaves the window.
        handler.removeCallbacks(autoShrinkTask);
    }

    public final void updateDragPosition() {
        // The window origin is the raw pointer minus the touch offset inside the view; with local
        // (40, 20) and raw (350, 900) it moves to (310, 880), and a computed y of 30 under a 60px
        // status bar offset becomes 60.
        int newX = (int) (moveRawX - downX);
        int newY = (int) (moveRawY - downY);

        if (newY < statusBarOffset) {
            newY = statusBarOffset;
        }

        updateWindowPosition(newX, newY);
    }

    /**
     * Both window updates are synchronized on this view and write into the same
     * windowLayoutParams; without a window manager they do nothing.
     */
    public final synchronized void updateWindowSize(int width, int height) {
        if (windowManager != null) {
            windowLayoutParams.width = width;
            windowLayoutParams.height = height;
            windowManager.updateViewLayout(this, windowLayoutParams);
        }
    }

    public final synchronized void updateWindowPosition(int x, int y) {
        if (windowManager != null) {
            windowLayoutParams.x = x;
            windowLayoutParams.y = y;
            windowManager.updateViewLayout(this, windowLayoutParams);
        }
    }


    /**
     * 定义一个枚举类型表示所有状态
     */
    public enum State {
        /**
         * 开始生成，生成中
         */
        ENCODING,
        /**
         * 生成成功
         */
        ENCODING_SUCCESS,
        /**
         * 生成失败
         */
        ENCODING_FAIL,
        /**
         * 开始上传，上传中的状态
         */
        UPLOADING,
        /**
         * 上传成功
         */
        UPLOAD_SUCCESS,
        /**
         * 上传失败
         */
        UPLOAD_FAIL,
    }
}
