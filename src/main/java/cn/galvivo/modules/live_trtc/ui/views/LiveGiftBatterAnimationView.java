/*
 * Inflates the layout for a combo gift animation and keeps references to its parts. Each of the
 * two sides has an avatar, a name, a badge and an SVGA animation view. There is also a gift icon,
 * count and combo text, plus the container and bottom layouts. The class sets no content itself;
 * the public fields expose these views so they can be filled and animated.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import com.opensource.svgaplayer.SVGAImageView;

public class LiveGiftBatterAnimationView extends LinearLayout {
    public Context context;
    public View rootView;
    public LinearLayout containerLayout;
    public ImageView leftIconView;
    public ImageView rightIconView;
    public TextView leftNameView;
    public TextView rightNameView;
    public ImageView giftIconView;
    public SVGAImageView leftAnimView;
    public TextView countView;
    public TextView comboView;
    public ImageView leftBadgeView;
    public ImageView rightBadgeView;
    public SVGAImageView rightAnimView;
    public LinearLayout bottomLayout;

    public LiveGiftBatterAnimationView(Context context) {
        super(context);
        init(context);
    }

    public LiveGiftBatterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveGiftBatterAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Every constructor calls this, so the fields are bound whichever constructor the inflater
     * uses. Passing attachToRoot as true adds the inflated views as children of this LinearLayout,
     * where findViewById then finds them.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(2131560193, this, true);
        this.rootView = findViewById(R.id.root);
        this.containerLayout = findViewById(2131370640);
        this.leftIconView = findViewById(2131362582);
        this.rightIconView = findViewById(2131362583);
        this.leftNameView = findViewById(2131369097);
        this.rightNameView = findViewById(2131369095);
        this.giftIconView = findViewById(2131363943);
        this.leftAnimView = findViewById(2131368142);
        this.countView = findViewById(2131368887);
        this.rightBadgeView = findViewById(2131364063);
        this.leftBadgeView = findViewById(2131364057);
        this.rightAnimView = findViewById(2131368148);
        this.comboView = findViewById(2131368968);
        this.bottomLayout = findViewById(2131365685);
    }
}
