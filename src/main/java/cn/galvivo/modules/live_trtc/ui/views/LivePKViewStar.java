/*
 * Holds the view references for a two-sided star PK bar. Each side has a progress bar, a score, an
 * avatar and a badge, and the view also has a title. The constructors inflate a fixed layout, look
 * these views up into public fields and hide both badges. Other code then fills in the values
 * through the fields.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.evvivo.ui.RoundRectImageView;

public class LivePKViewStar extends LinearLayout {
    public Context context;

    public ProgressBar leftProgress;
    public TextView leftScoreText;
    public RoundRectImageView leftAvatar;
    public ImageView leftBadge;

    public ProgressBar rightProgress;
    public TextView rightScoreText;
    public RoundRectImageView rightAvatar;
    public ImageView rightBadge;

    public TextView titleText;

    /**
     * Like the other constructor, this one requires an AttributeSet, so the view is built from XML
     * or with explicit attributes.
     */
    public LivePKViewStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LivePKViewStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;

        // 加载布局
        LayoutInflater.from(context).inflate(2131560823, this, true);

        // 初始化视图
        this.leftProgress = findViewById(2131366778);
        this.leftScoreText = findViewById(2131369009);
        this.leftAvatar = findViewById(2131363894);
        this.leftBadge = findViewById(2131363990);

        this.rightProgress = findViewById(2131366781);
        this.rightScoreText = findViewById(2131369010);
        this.rightAvatar = findViewById(2131363896);
        this.rightBadge = findViewById(2131364034);

        this.titleText = findViewById(2131368990);

        // Both badges start invisible and stay hidden until other code shows them.
        this.leftBadge.setVisibility(INVISIBLE);
        this.rightBadge.setVisibility(INVISIBLE);

    }


}
