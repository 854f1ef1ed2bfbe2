package cn.galvivo.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An emoji drawn over its index text in the chat input and in text messages.
 */
public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }
}
