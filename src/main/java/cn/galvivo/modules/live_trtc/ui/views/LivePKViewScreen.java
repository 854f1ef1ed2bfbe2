/*
 * Holds the view references for a PK score screen that is inflated from a fixed layout. The
 * constructors inflate the layout and look up a title, left and right panels, effect animations, a
 * progress bar, scores, a left avatar and name, six avatar-and-badge slots, and a countdown text.
 * This class only looks the views up and sets their starting visibility; all other changes come
 * through the public fields. The title receives a three-color horizontal gradient at inflation
 * time.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.evvivo.ui.RoundRectImageView;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * Both constructors take an AttributeSet, so this view is built from XML or with explicit
 * attributes.
 */
public class LivePKViewScreen extends LinearLayout {
    public Context context;

    public View leftPanel;
    public TextView titleText;
    public TextView rightScoreText, leftScoreText;

    public View rightPanel;

    /**
     * Each slot is a root view with an avatar and a badge. There are six slots, all filled in
     * initViews.
     */
    public View slotOneRoot;
    public RoundRectImageView slotOneAvatar;
    public ImageView slotOneBadge;

    public View slotTwoRoot;
    public RoundRectImageView slotTwoAvatar;
    public ImageView slotTwoBadge;

    public View slotThreeRoot;
    public RoundRectImageView slotThreeAvatar;
    public ImageView slotThreeBadge;

    public View slotFourRoot;
    public RoundRectImageView slotFourAvatar;
    public ImageView slotFourBadge;

    public View slotFiveRoot;
    public RoundRectImageView slotFiveAvatar;
    public ImageView slotFiveBadge;

    public View slotSixRoot;
    public RoundRectImageView slotSixAvatar;
    public ImageView slotSixBadge;

    public TextView countdownText;

    /**
     * leftWinEffect and rightWinEffect keep their layout visibility, while the other two effect
     * views and both glows are hidden in initViews.
     */
    public SVGAImageView leftEffectView;
    public SVGAImageView leftWinEffect, rightWinEffect;
    public ImageView leftEffectGlow;
    public SVGAImageView rightEffectView;
    public ImageView rightEffectGlow;
    public ImageView crownIcon;
    public ProgressBar pkProgressBar;
    public RoundRectImageView leftAvatar;
    public TextView leftNameText;
    public TextView leftTitleText;


    public LivePKViewScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LivePKViewScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The gradient runs from x = 0 to the width of the text present at call time. If a longer text
     * is set later, CLAMP paints everything past that width with the last color.
     */
    private  void setTextViewStyles(TextView textView) {
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        //渲染文字
        int[] colors = new int[]{Color.parseColor("#FFFB72C0"), Color.parseColor("#FF83EEFF"), Color.parseColor("#FF71E7FF")};
        // The first color sits at the start, the second at the midpoint, and the third at the end
        // of the measured width.
        float[] positions = new float[]{0f, 0.5f, 1.0f};
        LinearGradient linearGradient = new LinearGradient(0, 0, textWidth, 0,
                colors, positions, Shader.TileMode.CLAMP);

        // The shader is set on the text view's own paint, so it stays in force for every later
        // draw, and invalidate forces an immediate redraw.
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }

    public void initViews(Context context) {
        this.context = context;

        // 加载布局
        LayoutInflater.from(context).inflate(2131560822, this, true);

        // 初始化视图组件
        this.crownIcon = findViewById(2131364012);
        // 标题文本
        this.titleText = findViewById(2131368989);
        // The title is styled right after lookup, so the gradient width comes from whatever text
        // the layout gives the title.
        setTextViewStyles(titleText);

        this.leftPanel = findViewById(2131370649);
        this.rightPanel = findViewById(2131370676);
        this.leftEffectView = findViewById(2131364016);
        this.rightEffectView = findViewById(2131364018);
        this.leftEffectGlow = findViewById(2131364017);
        this.rightEffectGlow = findViewById(2131364019);

        this.leftAvatar = findViewById(2131364022);
        this.leftNameText = findViewById(2131368991);
        this.leftTitleText = findViewById(2131368988);
        this.pkProgressBar = findViewById(2131366780);
        this.leftScoreText = findViewById(2131369009);
        this.rightScoreText = findViewById(2131369010);

        // These four views start invisible; other code must make them visible when needed.
        this.leftEffectView.setVisibility(INVISIBLE);
        this.rightEffectView.setVisibility(INVISIBLE);
        this.leftEffectGlow.setVisibility(INVISIBLE);
        this.rightEffectGlow.setVisibility(INVISIBLE);

        this.leftWinEffect = findViewById(2131368017);
        this.rightWinEffect = findViewById(2131368018);

        // Each lookup is independent, so the order of the slot groups has no effect.
        this.slotTwoRoot = findViewById(2131365478);
        this.slotTwoAvatar = findViewById(2131363982);
        this.slotTwoBadge = findViewById(2131363981);

        this.slotThreeRoot = findViewById(2131365477);
        this.slotThreeAvatar = findViewById(2131363980);
        this.slotThreeBadge = findViewById(2131363979);

        this.slotOneRoot = findViewById(2131365476);
        this.slotOneAvatar = findViewById(2131363978);
        this.slotOneBadge = findViewById(2131363977);

        this.slotSixRoot = findViewById(2131365482);
        this.slotSixAvatar = findViewById(2131363988);
        this.slotSixBadge = findViewById(2131363987);

        this.slotFiveRoot = findViewById(2131365481);
        this.slotFiveAvatar = findViewById(2131363986);
        this.slotFiveBadge = findViewById(2131363985);

        this.slotFourRoot = findViewById(2131365480);
        this.slotFourAvatar = findViewById(2131363984);
        this.slotFourBadge = findViewById(2131363983);

        this.countdownText = findViewById(2131368933);
    }

}
