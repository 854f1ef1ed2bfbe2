/*
 * Two-button message dialog that is configured through setters and built from that state in
 * onCreate. The static helpers first check that the context's activity is alive. They then create
 * the themed dialog, apply a title, message, button texts and listener (or the values of an
 * UploadManager config), and pass it to LoadingDialogs.showDialog. onCreate reads the fields only
 * once, so setters take effect only if called before the dialog is first shown. A button click
 * calls the ButtonListener and then dismisses, unless dismissOnClick is false.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galvivo.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.StringUtils;

import model.UploadManager;

import cn.galvivo.utilcode.util.ActivityUtils;

public class ColorvCommonDialog extends BaseDialog implements View.OnClickListener {
    public String title;
    public boolean showTitleImage;
    public String message;
    /**
     * Shown with scrolling only when linkMessage is null. It takes precedence over message.
     */
    public SpannableString scrollMessage;
    /**
     * Highest-priority message text. It is rendered with LinkMovementMethod, so spans in it are
     * clickable.
     */
    public SpannableStringBuilder linkMessage;
    /**
     * Applied to the message view only when it differs from CENTER.
     */
    public int gravity = Gravity.CENTER;
    public String leftText;
    public String rightText;
    public TextView leftButton;
    public TextView rightButton;
    public View splitView;
    public boolean splitVisible = true;
    /**
     * -1 means unset for the four color and background fields. The colors are color resource ids,
     * resolved with ContextCompat.getColor.
     */
    public int rightTextColor = -1;
    public int leftTextColor = -1;
    public int rightBackground = -1;
    public int leftBackground = -1;
    public ButtonListener listener;
    /**
     * A positive layout id replaces the message text with this layout, inflated into the content
     * box.
     */
    public int contentLayoutRes = -1;
    public boolean leftVisible = true;
    /**
     * When false, button clicks only notify the listener and the dialog stays open.
     */
    public boolean dismissOnClick = true;
    public boolean titleVisible = true;

    @Override
    public String getPageTitle() {
        return "Colorv通用弹窗";
    }

    public static void showSimpleDialog(Context context,
                                        String message,
                                        ButtonListener listener) {
        // Uses the app's cancel and OK strings for the left and right buttons.
        showMessageDialog(
                context,
                message,
                context.getString(R.string.dialog_cancel),
                context.getString(R.string.dialog_ok),
                listener
        );
    }

    public static void showMessageDialog(Context context,
                                         String message,
                                         String cancelButton,
                                         String confirmButton,
                                         ButtonListener listener) {
        showDialog(
                context,
                "",
                message,
                cancelButton,
                confirmButton,
                listener
        );
    }

    public static void showDialog(Context context,
                                  String title,
                                  String message,
                                  String cancelButton,
                                  String confirmButton,
                                  ButtonListener listener) {
        // Nothing is shown when the context's activity is not alive, so the caller gets no dialog
        // and no listener call.
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        ColorvCommonDialog dialog = new ColorvCommonDialog(context, R.style.ColorvCommonDialogTheme);
        // Outside taps do not dismiss this dialog; showMessageNoTitle allows them.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogTitle(title);
        dialog.setMessage(message);
        dialog.setRightText(confirmButton);
        dialog.setLeftText(cancelButton);
        dialog.setListener(listener);
        LoadingDialogs.showDialog(dialog);
    }

    public static void showFromConfig(Context context, final UploadManager dialogConfig, DialogInterface.OnDismissListener dismissListener) {
        showFromConfigWithListener(context, dialogConfig, null, dismissListener);
    }

    /**
     * Copies only non-empty strings and positive resource ids from the config. Unset config values
     * therefore leave the dialog's -1 defaults, which are not applied. leftVisible, gravity and
     * splitVisible are always copied.
     */
    public static void showFromConfigWithListener(Context context, final UploadManager dialogConfig, ButtonListener buttonListener, DialogInterface.OnDismissListener dismissListener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        final ColorvCommonDialog dialog = new ColorvCommonDialog(context, R.style.ColorvCommonDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setLeftVisible(dialogConfig.leftVisible);
        dialog.setGravity(dialogConfig.gravity);
        if (!TextUtils.isEmpty(dialogConfig.title)) {
            dialog.setDialogTitle(dialogConfig.title);
        }
        if (!TextUtils.isEmpty(dialogConfig.message)) {
            dialog.setMessage(dialogConfig.message);
        }
        if (!TextUtils.isEmpty(dialogConfig.rightText)) {
            dialog.setRightText(dialogConfig.rightText);
        }
        if (!TextUtils.isEmpty(dialogConfig.leftText)) {
            dialog.setLeftText(dialogConfig.leftText);
        }

        if (dialogConfig.contentLayoutRes > 0) {
            dialog.setContentLayout(dialogConfig.contentLayoutRes);
        }
        if (dialogConfig.rightTextColor > 0) {
            dialog.setRightTextColor(dialogConfig.rightTextColor);
        }
        if (dialogConfig.leftTextColor > 0) {
            dialog.setLeftTextColor(dialogConfig.leftTextColor);
        }

        if (dialogConfig.rightBackground > 0) {
            dialog.setRightBackground(dialogConfig.rightBackground);
        }
        if (dialogConfig.leftBackground > 0) {
            dialog.setLeftBackground(dialogConfig.leftBackground);
        }

        dialog.setSplitVisible(dialogConfig.splitVisible);

        // With a null buttonListener, clicks still dismiss but notify no one.
        if (buttonListener != null) {
            dialog.setListener(buttonListener);
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        LoadingDialogs.showDialog(dialog);
    }

    public static void showMessageNoTitle(Context context, String message, String cancelButton, String confirmButton, ButtonListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        ColorvCommonDialog dialog = new ColorvCommonDialog(context, R.style.ColorvCommonDialogTheme);
        // Unlike the other helpers, this dialog can be dismissed by an outside touch. It also
        // hides the title, and onCreate then sets the message text size to 18.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleVisible(false);
        dialog.setMessage(message);
        dialog.setRightText(confirmButton);
        dialog.setLeftText(cancelButton);
        dialog.setListener(listener);
        LoadingDialogs.showDialog(dialog);
    }

    public ColorvCommonDialog(Context context) {
        super(context);
    }

    public ColorvCommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setContentLayout(int res) {
        this.contentLayoutRes = res;
    }

    public interface ButtonListener {
        void onCancel();

        void onConfirm();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setSplitVisible(boolean visible) {
        this.splitVisible = visible;
    }

    public void setLeftBackground(int bg) {
        this.leftBackground = bg;
    }

    public void setLeftTextColor(int color) {
        this.leftTextColor = color;
    }

    public void setLeftText(String text) {
        this.leftText = text;
    }

    public void setLeftVisible(boolean visible) {
        this.leftVisible = visible;
    }

    public void setRightBackground(int bg) {
        this.rightBackground = bg;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The left button maps to onCancel and the right to onConfirm. The listener runs before
        // dismiss, and every clicked view is reported to the analytics helper.
        if (v == leftButton) {
            if (listener != null) {
                listener.onCancel();
            }
            if (dismissOnClick) {
                dismiss();
            }
        } else if (v == rightButton) {
            if (listener != null) {
                listener.onConfirm();
            }
            if (dismissOnClick) {
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.colorv_common_dialog);
        TextView titleTextview = (TextView) findViewById(R.id.title);
        ImageView titleImg = (ImageView) findViewById(R.id.title_img);
        // showTitleImage chooses either the title image or the title text. The titleVisible check
        // below can still hide the text.
        if(showTitleImage) {
            titleImg.setVisibility(View.VISIBLE);
            titleTextview.setVisibility(View.GONE);
        } else {
            titleImg.setVisibility(View.GONE);
            titleTextview.setVisibility(View.VISIBLE);
        }

        TextView messageTextView = (TextView) findViewById(R.id.content);
        // A custom content layout hides the message text view, so message, scrollMessage and
        // linkMessage are not shown.
        if (contentLayoutRes > 0) {
            messageTextView.setVisibility(View.GONE);
            ViewGroup box = findViewById(R.id.rl_content);
            LayoutInflater.from(getContext()).inflate(contentLayoutRes, box);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            if (linkMessage != null) {
                messageTextView.setText(linkMessage);
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (scrollMessage != null) {
                messageTextView.setText(scrollMessage);
                messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                if (StringUtils.isNotEmpty(message)) {
                    messageTextView.setText(message);
                    messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
            }
        }
        // Gravity is set on the message view even when a content layout has hidden it.
        if (gravity!=Gravity.CENTER) {
            messageTextView.setGravity(gravity);
        }
        if (!titleVisible) {
            titleTextview.setVisibility(View.GONE);
            // Without a title, the message size becomes 18 in the TextView default unit, scaled
            // pixels.
            messageTextView.setTextSize(18);
        } else {
            if (StringUtils.isNotEmpty(title)) {
                titleTextview.setText(title);
            }
        }

        leftButton = (TextView) findViewById(R.id.btn_left);
        if (StringUtils.isNotEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        leftButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.btn_right);
        if (StringUtils.isNotEmpty(rightText)) {
            rightButton.setText(rightText);
            // The right button is bold only when both button texts are non-empty; a lone right
            // text keeps the layout's style.
            if (StringUtils.isNotEmpty(leftText)) {
                rightButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
        // Each -1 sentinel skips its override and keeps the look defined in the layout.
        if (rightTextColor != -1) {
            rightButton.setTextColor(ContextCompat.getColor(getContext(), rightTextColor));
        }
        if (rightBackground != -1) {
            rightButton.setBackgroundResource(rightBackground);
        }
        if (leftTextColor != -1) {
            leftButton.setTextColor(ContextCompat.getColor(getContext(), leftTextColor));
        }
        if (leftBackground != -1) {
            leftButton.setBackgroundResource(leftBackground);
        }
        rightButton.setOnClickListener(this);

        splitView = (View) findViewById(R.id.split_view);
        // Hiding the left button also hides the split. The splitVisible check right after sets the
        // split's final state, so with splitVisible still true the split is shown again.
        if (!leftVisible) {
            leftButton.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        }
        if (splitVisible) {
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
        }

        // The window background is replaced with a transparent drawable, leaving only the layout's
        // own backgrounds visible.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
    }


    public void setDialogTitle(final String title) {
        this.title = title;
    }

    public void setRightTextColor(int color) {
        this.rightTextColor = color;
    }

    public void setRightText(String text) {
        this.rightText = text;
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }
}
