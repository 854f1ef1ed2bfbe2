/*
 * Shows a four-slot password entry: a hidden EditText takes the typing, and a TextWatcher copies
 * each character into its own slot, stores the text in password and reports complete or incomplete
 * to an optional listener. The underline of the first empty slot is shown and made the cursor,
 * which blinks through one shared ValueAnimator that switches its background color. The animator
 * is created on first use, restarted on each change, cancelled on detach and started again on
 * attach.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * des: KTV密码输入视图
 */
public class KtvPassWordView extends RelativeLayout {
    // 密码长度
    public static int passwordLength = 4;
    // 输入框
    public EditText inputEdit;
    // 显示输入数字的文本视图数组
    public TextView[] digitViews;
    // 显示输入框的视图数组
    public View[] underlineViews;
    // 显示单个输入框的视图数组
    public View[] frameViews;
    // 当前输入框
    public View activeCursor;
    // 动画效果
    public ValueAnimator cursorAnimator;
    // 输入内容
    public String password;

    public KtvPassWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvPassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 加载布局
        inflate(context, R.layout.ktv_item_password, this);
        // 初始化数组
        digitViews = new TextView[passwordLength];
        underlineViews = new View[passwordLength];
        frameViews = new View[passwordLength];
        // 初始化每个输入框中的输入值
        digitViews[0] = findViewById(R.id.digit_1);
        digitViews[1] = findViewById(R.id.digit_2);
        digitViews[2] = findViewById(R.id.digit_3);
        digitViews[3] = findViewById(R.id.digit_4);
        //初始化输入框中默认显示的下划线
        underlineViews[0] = findViewById(R.id.underline_1);
        underlineViews[1] = findViewById(R.id.underline_2);
        underlineViews[2] = findViewById(R.id.underline_3);
        underlineViews[3] = findViewById(R.id.underline_4);
        //初始化单个输入框
        frameViews[0] = findViewById(R.id.frame_1);
        frameViews[1] = findViewById(R.id.frame_2);
        frameViews[2] = findViewById(R.id.frame_3);
        frameViews[3] = findViewById(R.id.frame_4);

        //将EditView的游标隐藏，只需在初始化文本框中显示游标即可
        inputEdit = findViewById(R.id.inputEdit);
        // The real cursor stays hidden because the blinking underline in the next empty slot takes
        // its place.
        inputEdit.setCursorVisible(false);

        // 设置输入文本内容的监听器，一共有四个输入框
        setupTextWatcher();
        // Clearing the text runs afterTextChanged, so every slot is blank and the first underline
        // starts blinking.
        inputEdit.setText("");
    }

    // 返回输入内容
    public String getEditContent(){
        return password;
    }

    /**
     * 通过文本监听器来监听用户输入的过程
     * 第一个是要将输入框中输入的内容填入布局中的textview文本框中显示出来
     * 第二个是要实现对游标的位置可视化管理
     */
    public final void setupTextWatcher() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = inputEdit.getText().toString();
                //如果回调接口已设置,则当密码输入完毕时就将值回调出去,否则不做任何操作
                if (inputListener != null) {
                    // A length at or above passwordLength counts as complete, so "1234" calls
                    // onInputComplete and "123" calls onInputIncomplete.
                    if (password.length() >= passwordLength) {
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }
                //首先将底部的输入下划线隐藏
                //填充上相应的输入值
                for (int i = 0; i < passwordLength; i++) {
                    // Characters beyond the slot count are not shown; for "12", slots 0 and 1 show
                    // 1 and 2, and slots 2 and 3 are cleared.
                    if (i < password.length()) {
                        digitViews[i].setText(String.valueOf(password.charAt(i)));
                    } else {
                        digitViews[i].setText("");
                    }
                    // Every underline is hidden first, so only the one chosen below can be
                    // visible.
                    underlineViews[i].setVisibility(View.GONE);
                }
                //如果密码未被填满,则将当前输入位置的下划线设置光标的效果
                int currentIndex = password.length();
                // For "12" the index is 2, so the third underline becomes the cursor; a full
                // password shows no underline and leaves activeCursor as it was.
                if (currentIndex < passwordLength) {
                    underlineViews[currentIndex].setVisibility(View.VISIBLE);
                    activeCursor = underlineViews[currentIndex];
                    startCursorAnimation();
                }
            }
        });
    }

    //开启光标动画
    public void startCursorAnimation() {
        // The animator is built once and reused; later calls restart it at value 0, which is even,
        // so the new cursor appears colored at once.
        if (cursorAnimator == null) {
            int desSize = 100;
            cursorAnimator = ValueAnimator.ofInt(0, desSize);
            cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (activeCursor != null) {
                        // Even values paint the cursor colored and odd values paint it with zero
                        // alpha, so the underline flashes as the value steps.
                        if ((int) animation.getAnimatedValue() % 2 == 0) {
                            activeCursor.setBackgroundColor(Color.parseColor("#f55a45"));
                        } else {
                            activeCursor.setBackgroundColor(Color.parseColor("#00f55a45"));
                        }
                    }
                }
            });
            //设置模拟光标的闪烁频率,即两次闪烁时间间隔
            cursorAnimator.setDuration(700 * desSize);
            cursorAnimator.setInterpolator(new LinearInterpolator());
            //设置无限动画
            cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);

            cursorAnimator.start();
        } else {
            cursorAnimator.cancel();
            cursorAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blinking resumes only if the animator exists and is not running, for example after a
        // detach cancelled it.
        if (cursorAnimator != null && !cursorAnimator.isStarted()) {
            cursorAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (cursorAnimator != null) {
            // Cancelling stops the endless animation from updating a view that is no longer
            // attached.
            cursorAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public KtvPassWordInputListener inputListener;

    public void setInputCompleteListener(KtvPassWordInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface KtvPassWordInputListener {
        //输入满4个密码的回调
        void onInputComplete();
        //输入不足4个密码的回调
        void onInputIncomplete();
    }
}
