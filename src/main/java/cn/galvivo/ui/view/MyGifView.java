package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of PageDialogActivity's guide (a GIF or a still, set by resource).
 */
public class MyGifView extends AppCompatImageView {
    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
