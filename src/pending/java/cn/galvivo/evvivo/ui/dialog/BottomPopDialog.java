/*
 * Pop-up list dialog that renders each PopItem as a row in a vertical container and slides it in
 * and out with animations. onCreate sizes the window to the screen or content width and inflates
 * one row per item. itemStyle chooses the row layout, and the row's position chooses its dividers
 * and background. show starts the slide-in after the base show has run onCreate, and dismiss plays
 * the slide-out before the real dismiss. A row click notifies the listener and then runs the
 * animated dismiss.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.evvivo.ui.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.DisplayUtils;

import model.PopItem;

public class BottomPopDialog extends PopDialog {
    public LinearLayout popRootView;
    public int itemStyle;   // 1 使用 item_bottom_pop_dialog1 布局，其余使用 item_bottom_pop_dialog
    public boolean fullWidth;  // true 时弹窗宽度取屏幕宽度，否则取内容宽度

    /**
     * popRootView is set in onCreate, so this depends on the dialog having been created. The base
     * dismiss runs only when the animation ends.
     */
    @Override
    public void dismiss() {
        Animation out = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_out);
        popRootView.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each started animation ends here, but only the first finds the dialog still
                // showing. Repeated dismiss calls therefore close it once.
                if (BottomPopDialog.super.isShowing()) {
                    BottomPopDialog.super.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_pop);
        Window win = getWindow();
        if (win == null) {
            return;
        }
        final WindowManager.LayoutParams params = win.getAttributes();
        // fullWidth selects the screen width; otherwise the content width from DisplayUtils is
        // used.
        if (fullWidth) {
            int width = DisplayUtils.getScreenWidth(getContext());
            params.width = width;
        } else {
            int width = DisplayUtils.getContentWidth(getContext());
            params.width = width;
        }

        win.setGravity(80);
        win.setAttributes(params);

        popRootView = findViewById(R.id.bottom_pop_root_view);
        // Row placement for three items: row 0 has no divider and the top background, row 1 shows
        // divider1, and row 2 shows divider2. With one item only the first-row branch runs, so
        // that item gets the top background and no divider.
        for (int i = 0; i < items.size(); i++) {
            final PopItem item = items.get(i);
            View view;
            if (itemStyle == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_bottom_pop_dialog1, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_bottom_pop_dialog, null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                    // The listener runs first, then the animated dismiss.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            View divider1 = view.findViewById(R.id.divider1);
            View divider2 = view.findViewById(R.id.divider2);
            TextView itemText = view.findViewById(R.id.item_text);
            TextView textTip = view.findViewById(R.id.tv_text_tip);
            ImageView itemImg = view.findViewById(R.id.item_img);
            View itemTextBox = view.findViewById(R.id.item_text_box);
            if (i == 0) {
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                itemTextBox.setBackgroundResource(R.drawable.bottom_pop_item_top_bg);
            } else {
                if (i < items.size() - 1) {
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);
                } else {
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.VISIBLE);
                    // In style 1 the last row shows its name centered in tv_center and hides the
                    // regular text view, whose text is still set below.
                    if (itemStyle == 1) {
                        itemText.setVisibility(View.GONE);
                        TextView tvCenter = view.findViewById(R.id.tv_center);
                        tvCenter.setVisibility(View.VISIBLE);
                        tvCenter.setText(item.getName());
                    }
                }
                itemTextBox.setBackgroundResource(R.drawable.bottom_pop_item_bg);
            }
            itemText.setText(item.getName());
            itemText.setTextColor(item.getTextColor());
            itemText.setTypeface(Typeface.defaultFromStyle(item.getTypefaceStyle()));

            // An icon resource of zero means no icon, and the image view is hidden.
            if (item.getIconRes() != 0) {
                itemImg.setVisibility(View.VISIBLE);
                itemImg.setImageResource(item.getIconRes());
            } else {
                itemImg.setVisibility(View.GONE);
            }
            // A null tip hides the tip view, but an empty non-null tip still shows it.
            if (item.getTip() != null) {
                textTip.setVisibility(View.VISIBLE);
                textTip.setText(item.getTip());
            } else {
                textTip.setVisibility(View.GONE);
            }
            popRootView.addView(view);
        }
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
    }


    @Override
    public void show() {
        // The base show creates the dialog on the first call, which sets popRootView before the
        // animation starts.
        super.show();
        Animation in = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_in);
        popRootView.startAnimation(in);
    }

    protected BottomPopDialog() {
        super(null);
    }
}
