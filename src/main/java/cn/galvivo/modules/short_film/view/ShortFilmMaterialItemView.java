/*
 * Inflates the material album item layout into itself and adds no behaviour of its own; both
 * constructors end in the three-argument one, so the layout is inflated once per instance.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.galvivo.R;

public class ShortFilmMaterialItemView extends RelativeLayout {

    public ShortFilmMaterialItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ShortFilmMaterialItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_short_film_material_album_item, this);
    }

}
