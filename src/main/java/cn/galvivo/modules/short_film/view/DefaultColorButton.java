/*
 * Compound view whose content is a single layout resource inflated straight into this
 * LinearLayout; it adds no behaviour of its own.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class DefaultColorButton extends LinearLayout {


    public DefaultColorButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultColorButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children to the view itself.
        LayoutInflater.from(context).inflate(2131558960, this);
    }
}
