/*
 * Makes ClickableSpan links inside a TextView respond to taps. It converts the touch point into a
 * text offset, looks up the spans at that offset, and clicks the first span when the finger lifts.
 * When the touch is on a link, both the down and up events are consumed and CustomFontTextView
 * widgets are flagged. All other events fall through to LinkMovementMethod. A single lazily
 * created instance is shared through getInstance.
 */
package cn.galvivo.ui.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Description: 实现TextView中的Link标签点击
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {
    public static ClickableLinkMovementMethod instance;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static ClickableLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }

    /**
     * Converts the touch from view coordinates to text coordinates by subtracting the padding and
     * adding the scroll offset. It then maps y to a line and x to a character offset. Querying the
     * zero-length range at that offset returns every span that covers it.
     */
    public final ClickableSpan[] getClickedSpans(TextView widget, Spannable buffer,
                                            MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        return buffer.getSpans(off, off, ClickableSpan.class);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // The down event is consumed over a link so that the up event is also routed here.
        if (action == MotionEvent.ACTION_DOWN) {
            ClickableSpan[] links = getClickedSpans(widget, buffer, event);
            if (null != links && links.length > 0) {
                //记录下点击了Link，别让CustomFontTextView的onTouchEvent响应被点击
                if (widget instanceof CustomFontTextView) {
                    ((CustomFontTextView) widget).setLinkHitFlag(true);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan[] links = getClickedSpans(widget, buffer, event);
            if (null != links && links.length > 0) {
                // When several spans overlap the offset, only the first one returned is clicked.
                links[0].onClick(widget);
                //记录下点击了Link，别让CustomFontTextView的onTouchEvent响应被点击
                if (widget instanceof CustomFontTextView) {
                    ((CustomFontTextView) widget).setLinkHitFlag(true);
                }
                return true;

            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
