package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a web page shared into the chat (CustomMessage's url message): its colour and size
 * are set by the caller, the tap by the bubble.
 */
public class UrlTextView extends AppCompatTextView {
    public UrlTextView(Context context) {
        this(context, null);
    }

    public UrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
