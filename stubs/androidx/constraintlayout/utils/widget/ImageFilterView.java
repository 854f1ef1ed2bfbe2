// Stands in for ConstraintLayout 2's ImageFilterView (androidx.constraintlayout:constraintlayout 2.x):
// the build keeps ConstraintLayout 1.1.3, since 2.x's resources do not compile with the Debian aapt
// here (its styleables define android:alpha and the translations twice). A plain image view: the
// material picker (MaterialSelectAdapter) only shows thumbnails in it; no filters, no rounding.
package androidx.constraintlayout.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageFilterView extends AppCompatImageView {
    public ImageFilterView(Context context) {
        super(context);
    }

    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
