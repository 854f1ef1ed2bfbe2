package unnamed;

import android.widget.TextView;

/**
 * Told when AutoResizeTextView changes its text size: the view, the old size and the new one, in
 * pixels. No file holds this type; written from that call.
 */
public interface OnTextResizeListener {
    void onTextResize(TextView textView, float oldSize, float newSize);
}
