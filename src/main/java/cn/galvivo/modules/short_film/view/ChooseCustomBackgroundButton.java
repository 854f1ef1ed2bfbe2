/*
 * Inflates a fixed layout resource into itself as its whole content and adds no behavior beyond
 * LinearLayout; the two-argument constructor passes a default style attribute of 0.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ChooseCustomBackgroundButton extends LinearLayout {
    public ChooseCustomBackgroundButton(Context context,@Nullable AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    public ChooseCustomBackgroundButton(Context context,@Nullable AttributeSet attributeSet,int a) {
        super(context, attributeSet, a);
        LayoutInflater.from(context).inflate(2131558959, this);
    }


}
