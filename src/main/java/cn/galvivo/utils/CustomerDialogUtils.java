/*
 * A two-button dialog whose title, content, button texts, colours and flags are set on public
 * fields before it is shown. onCreate applies them once, on first show, so changes made after that
 * are not reflected. Clicks on the left button call onCancel and clicks on the right call
 * onConfirm, and each then dismisses if dismissOnClick is true. The close icon dismisses without a
 * callback. The static show builds one with the default theme and no title.
 */
package cn.galvivo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import cn.galvivo.R;
import cn.galvivo.utilcode.util.ActivityUtils;
import app.util2.DisplayUtils;
import app.util2.StringUtil;

public class CustomerDialogUtils extends Dialog implements View.OnClickListener {

    public ClickCallback listener;

    public TextView leftButton;
    public TextView rightButton;
    public String leftText;
    public String rightText;
    /**
     * -1 means keep the layout's colour; note that opaque white is also -1 as an ARGB int.
     */
    public int rightTextColor = -1;
    public int leftTextColor = -1;
    public String content;
    /**
     * Content priority in onCreate: richContent first, then spannableContent, then content.
     */
    public SpannableStringBuilder richContent;
    public SpannableString spannableContent;
    public String dialogTitle;
    public boolean titleIsImage;
    public boolean showButtons = true; //true-显示确定和取消按钮；false-只显示确定按钮
    public View splitView; //分割线
    /**
     * Applies only to the two buttons; the close icon always dismisses.
     */
    public boolean dismissOnClick = true;
    public int contentGravity = -1; //-1不限制
    public boolean showTitle = true;
    /**
     * Only compared with -1: any other value turns the bold right button back to normal weight.
     */
    public int rightButtonStyle = -1;
    public boolean showClose = false;

    public void setContent(String content) {
        this.content = content;
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    public interface ClickCallback {
        void onCancel();

        void onConfirm();
    }

    public CustomerDialogUtils(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * @param callback  btn点击回调， or null
     */
    public static void show(Context context, String content, String leftText, String rightText, ClickCallback callback) {
        // Returns silently when the context is rejected, so the callback never fires.
        if (!ActivityUtils.isContextValid(context)) return;
        CustomerDialogUtils dialog = new CustomerDialogUtils(context, R.style.CustomDialogTheme);
        // Taps outside are ignored; the dialog stays cancelable by the back key.
        dialog.setCanceledOnTouchOutside(false);
        // An empty title leaves the layout's own title text, because onCreate sets only non-blank
        // titles.
        dialog.setDialogTitle("");
        dialog.setContent(content);
        dialog.setRightText(rightText);
        dialog.setLeftText(leftText);
        dialog.setListener(callback);
        DisplayUtils.showDialog(dialog);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares against the views assigned in onCreate, so clicks are matched only after the
        // dialog has been created.
        if (v == leftButton) {
            if (listener != null)
                listener.onCancel();
            if (dismissOnClick)
                dismiss();
        } else if (v == rightButton) {
            if (listener != null)
                listener.onConfirm();
            if (dismissOnClick)
                dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        // Runs for every click, including the close icon.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.utils_custom_dialog);

        TextView title = (TextView) findViewById(R.id.title);
        ImageView imgTitle = (ImageView) findViewById(R.id.title_img);
        if (titleIsImage) {
            imgTitle.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        } else {
            imgTitle.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) findViewById(R.id.content);

        if (richContent != null) {
            textView.setText(richContent);
            // LinkMovementMethod makes clickable spans in the rich text respond to taps; the other
            // two cases only scroll.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (spannableContent != null) {
            textView.setText(spannableContent);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else if (StringUtil.isNotBlank(content)) {
            textView.setText(content);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        if (contentGravity != -1) {
            textView.setGravity(contentGravity);
        }

        // Hiding the title hides only the text view; the image title keeps the visibility set
        // above. The content is enlarged to 18sp.
        if (!showTitle) {
            title.setVisibility(View.GONE);
            textView.setTextSize(18);
        } else {
            if (StringUtil.isNotBlank(dialogTitle))
                title.setText(dialogTitle);
        }

        leftButton = (TextView) findViewById(R.id.btn_left);
        if (StringUtil.isNotBlank(leftText))
            leftButton.setText(leftText);

        leftButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.btn_right);
        // Bold is applied only when both button texts are set, and a set rightButtonStyle then
        // resets it to normal. With a blank rightText, this whole block is skipped.
        if (StringUtil.isNotBlank(rightText)) {
            rightButton.setText(rightText);
            if (StringUtil.isNotBlank(leftText))
                rightButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (rightButtonStyle != -1) {
                rightButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        if (rightTextColor != -1) {
            rightButton.setTextColor(rightTextColor);
        }

        if (leftTextColor != -1) {
            leftButton.setTextColor(leftTextColor);
        }

        rightButton.setOnClickListener(this);

        splitView = findViewById(R.id.split_view);
        // Leaves only the right button, with no divider.
        if (!showButtons) {
            leftButton.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        }

        ImageView closeIcon = findViewById(R.id.iv_close);
        closeIcon.setVisibility(showClose ? View.VISIBLE : View.GONE);
        closeIcon.setOnClickListener(this);
        // A transparent window background lets the layout's own shape show at the edges.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
    }
}
