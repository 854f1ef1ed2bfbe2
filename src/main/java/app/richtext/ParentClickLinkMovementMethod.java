/*
 * Extends the link movement method so that a TextView holding clickable spans does not swallow
 * taps meant for its container. getInstance lazily creates one shared instance on first use.
 */
package app.richtext;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class ParentClickLinkMovementMethod extends LinkMovementMethod {

    public static ParentClickLinkMovementMethod instance;

    public static ParentClickLinkMovementMethod getInstance() {
        if (instance == null) instance = new ParentClickLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean res = super.onTouchEvent(widget, buffer, event);
        // a touch not consumed by a link is passed on as a click of the parent
        if (!res && event.getAction() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP triggers the forward, so each unconsumed tap produces a single parent
            // click, and only a ViewGroup parent receives it.
            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }
        return res;
    }
}
