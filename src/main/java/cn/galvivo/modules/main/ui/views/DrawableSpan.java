package cn.galvivo.modules.main.ui.views;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An icon in a line of text (the label, type and fold icons RichTextHelper puts before a text).
 * No file of the first commit holds this class: written from RichTextHelper's calls (a drawable
 * with its bounds set, and an alignment).
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
