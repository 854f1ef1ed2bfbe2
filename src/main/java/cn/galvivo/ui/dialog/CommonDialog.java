/*
 * Builds a confirm-and-cancel alert from fields that callers set through its setters before the
 * dialog is shown. onCreate reads those fields once when it creates the views, so a value set
 * after the first show does not reach the views except through the button getters. Button and
 * close taps land in onClick, which may dismiss and then calls the ActionListener. The static show
 * methods each check that the context is alive, configure a dialog with the BetterAlertDialog
 * style and hand it to AppUtil.safeShow.
 */
package cn.galvivo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;
import app.config.WebUrls;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.SpanUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Created in onCreate, so these three are null before the first show.
     */
    public TextView confirmButton;
    public TextView cancelButton;
    public View divider;
    public String title;
    public String message;
    /**
     * onCreate picks one message source by a fixed priority: richMessage first, then richText,
     * then message. Only the first one that is set is shown.
     */
    public SpannableString richText;

    public SpannableStringBuilder richMessage;
    public ActionListener listener;
    public String confirmText;
    public String cancelText;
    public boolean cancelVisible = true;
    /**
     * When false, the confirm and cancel buttons only call the listener and leave the dialog open;
     * the close icon still dismisses.
     */
    public boolean dismissOnClick = true;
    /**
     * -1 means unset for these four ints. As a color int, -1 is opaque white, so that color is
     * read as unset.
     */
    public int confirmTypeface = -1;
    public int cancelTextColor = -1;
    public int confirmTextColor = -1;
    public int gravity = -1;
    public boolean titleVisible = true;
    public boolean closeButtonVisible = false;
    public boolean showIcon;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the framework throws if a window feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(androidx.core.R.layout.custom_dialog);
        TextView title_tv = this.findViewById(R.id.title);
        ImageView iv_icon = this.findViewById(R.id.iv_icon);
        // The icon and the title view are shown one at a time. titleVisible false later hides the
        // title even when showIcon is false.
        if (showIcon) {
            iv_icon.setVisibility(View.VISIBLE);
            title_tv.setVisibility(View.GONE);
        } else {
            iv_icon.setVisibility(View.GONE);
            title_tv.setVisibility(View.VISIBLE);
        }
        TextView messageView = this.findViewById(R.id.content);
        if (richMessage != null) {
            messageView.setText(richMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance()); // 一定要加上这一句，不然不能触发链接
        } else if (richText != null) {
            messageView.setText(richText);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else if (ValidationUtils.isStringNotEmpty(message)) {
            messageView.setText(message);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        if (gravity != -1) {
            messageView.setGravity(gravity);
        }

        // Hiding the title enlarges the message to 18sp. An empty title with titleVisible true
        // keeps the layout's default title text.
        if (!titleVisible) {
            title_tv.setVisibility(View.GONE);
            messageView.setTextSize(18f);
        } else {
            if (ValidationUtils.isStringNotEmpty(title)) {
                title_tv.setText(title);
            }
        }

        cancelButton = this.findViewById(R.id.cancel_button);
        if (ValidationUtils.isStringNotEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
        confirmButton = this.findViewById(R.id.confirm_button);
        // Confirm text is bold only when both texts are set, and any confirmTypeface other than -1
        // forces it back to normal, as showOptionalCancel does with 0. With no confirmText the
        // typeface is left alone.
        if (ValidationUtils.isStringNotEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            if (ValidationUtils.isStringNotEmpty(cancelText)) {
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (confirmTypeface != -1) {
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        if (confirmTextColor != -1) {
            confirmButton.setTextColor(confirmTextColor);
        }

        if (cancelTextColor != -1) {
            cancelButton.setTextColor(cancelTextColor);
        }

        confirmButton.setOnClickListener(this);

        divider = this.findViewById(R.id.divider);

        // Hiding cancel also hides the divider, so the confirm button stands alone.
        if (!cancelVisible) {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        ImageView iv_close = this.findViewById(R.id.iv_close);
        iv_close.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
        // The close icon is wired even when hidden; its tap dismisses without calling the
        // listener.
        iv_close.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(R.drawable.trans);
    }

    @Override
    public String getTitle() {
        return "通用弹窗";
    }

    public static void showSingleButton(Context context, String message, ActionListener actionListener) {
        // Each factory returns without showing anything when ActivityUtils.isActivityAlive rejects the context.
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(false);
        // The String argument picks this class's setTitle overload, which only stores the field
        // and leaves Dialog's window title untouched.
        dialog.setTitle("");
        dialog.setMessage(message);
        // Both texts come from string resources, and the cancel button stays visible.
        dialog.setConfirmText(context.getString(2131887686));
        dialog.setCancelText(context.getString(2131886412));
        dialog.setListener(actionListener);
        AppUtil.safeShow(dialog);
    }

    public static void showTwoButtons(Context context, String message, String cancelText, String confirmText, ActionListener actionListener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("");
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setListener(actionListener);
        AppUtil.safeShow(dialog);
    }

    public static void showOptionalCancel(Context context, String message, String cancelText, String confirmText,
                                          ActionListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(message);
        // When ValidationUtils rejects cancelText, the cancel button and divider are hidden
        // instead of showing an empty button.
        if (ValidationUtils.isStringNotEmpty(cancelText)) {
            dialog.setCancelTextColor(Color.parseColor("#1867F0"));
            dialog.setCancelText(cancelText);
        } else {
            dialog.setCancelVisible(false);
        }
        dialog.setConfirmText(confirmText);
        // 0 differs from -1, so onCreate draws the confirm text in normal weight.
        dialog.setConfirmTypeface(0);
        dialog.setListener(listener);
        AppUtil.safeShow(dialog);
    }

    public static void showWithoutCancel(Context context, String message, String confirmText, ActionListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelVisible(false);
        dialog.setListener(listener);
        AppUtil.safeShow(dialog);
    }

    public static void showWithHeaderTitle(Context context, String title, String message, String confirmText,
                                           ActionListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleVisible(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelVisible(false);
        dialog.setListener(listener);
        AppUtil.safeShow(dialog);
    }

    public static void showCancelable(Context context, String message, String cancelText, String confirmText,
                                      ActionListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }

        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleVisible(false);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setListener(listener);
        AppUtil.safeShow(dialog);
    }

    public static void showNotCancelable(Context context, String message, String confirmText, ActionListener listener) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, R.style.BetterAlertDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelVisible(false);
        dialog.setListener(listener);
        AppUtil.safeShow(dialog);
    }

    public static void showPrivacyAgreement(final Activity activity, ActionListener actionListener) {
        // Checks the Activity itself, since this factory needs an Activity to open the web pages.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // Both spans color the link text and drop the underline. A tap opens SimpleH5Activity on
        // the matching web URL.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(activity, WebUrls.userAgreementUrl);//用户协议
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(activity, WebUrls.privacyPolicyUrl);//隐私政策
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };
        // The privacy policy segment carries privacyPolicySpan, and the segment from R.string.with
        // carries userAgreementSpan. Every segment gets font size 18, and the two link segments
        // are bold.
        SpannableStringBuilder spannableStringBuilder =
                new SpanUtils().
                        append(activity.getText(R.string.privacy_msg_1)).setFontSize(18, true).
                        append(activity.getText(R.string.comp_privacy_policy)).setFontSize(18, true).setBold().setClickSpan(privacyPolicySpan).
                        append("").
                        append(activity.getText(R.string.with)).setFontSize(18, true).setBold().setClickSpan(userAgreementSpan).
                        create();

        CommonDialog dialog = new CommonDialog(activity, R.style.BetterAlertDialog);
        // A tap outside does not close this dialog; the ActionListener hears only the two button
        // taps.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setRichMessage(spannableStringBuilder);
        dialog.setConfirmText(activity.getResources().getString(R.string.agree_and_continue));//同意并继续
        dialog.setCancelText(activity.getResources().getString(2131886412));
        dialog.setConfirmTextColor(ContextCompat.getColor(activity, 2131099812));
        dialog.setListener(actionListener);
        AppUtil.safeShow(dialog);
    }

    /**
     * Both callbacks are required. They come only from the confirm and cancel buttons, never from
     * the close icon, the back key or an outside tap.
     */
    public static interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    /** The listener under the names the live and KTV rooms give it. */
    public interface CommonDialogListener extends ActionListener {
    }

    /**
     * Adds nothing to ActionListener; any of the three types can be passed to setListener.
     */
    public interface OnButtonClickListener extends ActionListener {
    }

    /** The KTV room's name for setListener. */
    public void setOnButtonClickListener(ActionListener listener) {
        setListener(listener);
    }

    /** The message tab's names: one button only (no cancel), and the listener. */
    public void setSingleButton(boolean singleButton) {
        // true hides cancel and the divider; false shows them again.
        setCancelVisible(!singleButton);
    }

    public void setOnActionListener(ActionListener listener) {
        setListener(listener);
    }

    public void setListener(ActionListener listener) {
        // Replaces any earlier listener; null leaves button taps without callbacks.
        this.listener = listener;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    public void setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setConfirmTypeface(int confirmTypeface) {
        this.confirmTypeface = confirmTypeface;
    }

    public void setCloseButtonVisible(boolean closeButtonVisible) {
        this.closeButtonVisible = closeButtonVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setRichText(SpannableString richText) {
        this.richText = richText;
    }

    public void setRichMessage(SpannableStringBuilder richMessage) {
        this.richMessage = richMessage;
    }

    /**
     * Overloads Dialog.setTitle for String arguments. onCreate puts the value in the title view
     * only when titleVisible is true and the text is non-empty.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /** The KTV room's names for setTitle and setMessage. */
    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Buttons are matched by identity, which works only after onCreate has assigned them.
        // dismiss runs before the callback, so a listener reacts after this dialog has begun
        // closing.
        if (v == cancelButton) {
            if (dismissOnClick) {
                dismiss();
            }
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v == confirmButton) {
            if (dismissOnClick) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        }

        // Every tap, matched or not, is reported to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Null until onCreate has run, so callers styling the buttons must wait until after show.
     */
    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGravity(int gravity) {
        // -1 keeps the layout's own gravity for the message text; any other value is applied to
        // the message view in onCreate.
        this.gravity = gravity;
    }
}
