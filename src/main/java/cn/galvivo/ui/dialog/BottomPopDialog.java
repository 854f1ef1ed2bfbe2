/*
 * Shows the inherited items list as a bottom-pinned sheet, one inflated row per item, sliding in
 * on show and out on dismiss. onCreate sizes the window and builds the rows into container. A tap
 * on a row calls itemClickListener and then the animated dismiss. style picks the row layout (1
 * for the alternate layout, any other value for the default), and landscape picks which screen
 * dimension becomes the width.
 */
package cn.galvivo.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.view.PopDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import popup.PopItem;

public class BottomPopDialog extends PopDialog {

    /**
     * Null until onCreate runs; dismiss and show check it to decide whether to animate.
     */
    public LinearLayout container;
    public int style = 0;
    public boolean landscape = false;

    public BottomPopDialog(Context context) {
        super(context);
    }

    public BottomPopDialog(Context context, int themeResId, int style, boolean landscape) {
        super(context, themeResId);
        this.style = style;
        this.landscape = landscape;
    }

    @Override
    public void dismiss() {
        // The real dismissal waits for the slide-out to end. It is skipped when the dialog is
        // already gone, for example after a second dismiss call.
        Animation dismiss = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom_select);
        dismiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (BottomPopDialog.super.isShowing()) {
                    BottomPopDialog.super.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (container != null) {
            container.startAnimation(dismiss);
        } else {
            // Before onCreate there is nothing to animate, so the dialog closes at once.
            if (super.isShowing()) {
                super.dismiss();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // In landscape the screen rect's height is used as the width; in portrait its width is
            // used.
            if (landscape) {
                // 横屏
                lp.width = MyApplication.getScreenRect().height();
            } else {
                // 竖屏
                lp.width = MyApplication.getScreenRect().width();
            }
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
        }

        setContentView(R.layout.layout_bottom_pop);
        container = findViewById(R.id.container);

        for (int i = 0; i < items.size(); i++) {
            final PopItem item = items.get(i);
            View view;
            // Rows are inflated with no parent, so their root layout params from XML are not
            // applied before addView.
            if (style == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.dongtu_pop_dialog_list_item, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_pop_item, null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                    // This calls the overridden dismiss, so closing after a tap also animates. The
                    // listener runs before the sheet starts closing.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            View topLine = view.findViewById(R.id.top_line);
            View bottomLine = view.findViewById(R.id.bottom_line);
            TextView name = view.findViewById(R.id.name);
            TextView desc = view.findViewById(R.id.desc);
            ImageView icon = view.findViewById(R.id.icon);
            View line2 = view.findViewById(R.id.line2);
            // Divider lines depend on position: the first row hides both lines and uses
            // lineargradient2, middle rows show the top line, and the last row shows the bottom
            // line. With one item only the first-row case runs. With three items, index 1 is a
            // middle row and index 2 is the last.
            if (i == 0) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                line2.setBackgroundResource(R.drawable.lineargradient2);
            } else if (i < items.size() - 1) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
                line2.setBackgroundResource(R.drawable.lineargradient);
            } else {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                line2.setBackgroundResource(R.drawable.lineargradient);
                // For style 1 the last row shows its text in last_name and hides name; name still
                // receives the text below but stays hidden.
                if (style == 1) {
                    name.setVisibility(View.GONE);
                    TextView last_name = view.findViewById(R.id.last_name);
                    last_name.setVisibility(View.VISIBLE);
                    last_name.setText(item.getName());
                }
            }

            name.setText(item.getName());
            name.setTextColor(item.getTextColor());
            name.setTypeface(Typeface.defaultFromStyle(item.getTextStyle()));
            // An icon resource of 0 means no icon, and a null description hides the desc view.
            if (item.getIconRes() != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getIconRes());
            } else {
                icon.setVisibility(View.GONE);
            }
            if (item.getDescription() != null) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(item.getDescription());
            } else {
                desc.setVisibility(View.GONE);
            }

            container.addView(view);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.trans);
    }

    @Override
    public String getTitle() {
        return "底部弹窗";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public void show() {
        // super.show creates the dialog on first use, which runs onCreate and fills container, so
        // the slide-in can start right after it.
        super.show();
        if (container != null) {
            Animation show = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_select);
            container.startAnimation(show);
        }
    }

}
