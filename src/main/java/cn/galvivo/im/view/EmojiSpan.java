package cn.galvivo.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An emoji drawn over its index text in the chat input and in text messages. No file holds this
 * class; written from ChatInput, which makes it from the emoji's bitmap and an alignment.
 */
public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }
}
