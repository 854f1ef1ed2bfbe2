package cn.galvivo.evvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util2.ImageLoader;

/**
 * A picture shown whole (the topic post's photo pages).
 */
public class ColorvBlurImageView extends ImageView {

    public ColorvBlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Loads the picture at this url (a relative path is completed with the image host). */
    public void setImageURI(String url) {
        ImageLoader.loadImageNoPlaceholder(getContext(), url, 0, this);
    }
}
