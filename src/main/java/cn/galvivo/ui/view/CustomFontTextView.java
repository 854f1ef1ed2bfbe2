package cn.galvivo.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;

import cn.galvivo.modules.im.model.msessage.Message;

/**
 * The chat bubble's text: a text whose web addresses are links, each tap handed to the
 * LinkClickListener with the address (the chat opens it in its web page).
 */
public class CustomFontTextView extends AppCompatTextView {

    /** A tapped link: its kind (0 a web address), where it starts and its text. */
    public interface LinkClickListener {
        void onClick(View view, int code, int index, String item);

        void updateDrawState(@NonNull TextPaint ds, int type, int position, String text);
    }

    private LinkClickListener callback;
    private Message message;
    /** Set by ClickableLinkMovementMethod when a touch lands on a link: that touch is no click of the view. */
    private boolean linkHitFlag;

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The message whose bubble this is. */
    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setLinkHitFlag(boolean linkHitFlag) {
        this.linkHitFlag = linkHitFlag;
    }

    @Override
    public boolean performClick() {
        if (linkHitFlag) {
            linkHitFlag = false;
            return true;
        }
        return super.performClick();
    }

    public void setCallback(LinkClickListener callback) {
        this.callback = callback;
    }

    /** Shows the text with its web addresses as links. */
    public void setLinkText(CharSequence text) {
        if (text == null) {
            setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            final int start = matcher.start();
            final String url = matcher.group();
            found = true;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (callback != null) {
                        callback.onClick(widget, 0, start, url);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    if (callback != null) {
                        callback.updateDrawState(ds, 0, start, url);
                    }
                }
            }, start, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        if (found) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
