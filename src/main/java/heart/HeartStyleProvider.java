package heart;

import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import cn.galvivo.R;

/**
 * How the live room's hearts float up (HeartLayout): each heart follows its own random curve from
 * the start point upwards, swaying sideways by up to the builder's swing.
 */
public abstract class HeartStyleProvider {
    protected final HeartStyleBuilder config;
    private final Random random = new Random();

    protected HeartStyleProvider(HeartStyleBuilder config) {
        this.config = config;
    }

    /** Adds the heart to the parent and animates it, removing it when it has floated away. */
    public abstract void start(View child, ViewGroup parent);

    /** A curve from the start point up by the animation length, through two random sideways points. */
    protected Path createPath(View parent) {
        int swing = Math.max(1, Math.abs(config.xRand));
        int x = random.nextInt(swing);
        int x2 = random.nextInt(swing);
        int y = parent.getHeight() - config.initY;
        int length = config.animLength + random.nextInt(Math.max(1, config.animLengthRand));
        int y2 = y - length / 2;
        int y3 = y - length;
        Path path = new Path();
        path.moveTo(config.initX, y);
        path.cubicTo(config.initX, y - length * config.bezierFactor / 100f, x, y2 + length * config.bezierFactor / 100f, x, y2);
        path.lineTo(x, y2);
        path.cubicTo(x, y2 - length * config.bezierFactor / 100f, x2, y3 + length * config.bezierFactor / 100f, x2, y3);
        return path;
    }

    /** The start point, sway, heart size and the animation's length and duration. */
    public static class HeartStyleBuilder {
        public int initX;
        public int initY;
        public int xRand;
        public int heartWidth;
        public int heartHeight;
        public int animLength;
        public int animLengthRand;
        public int bezierFactor;
        public int animDuration;

        /**
         * The given start point, sway and size; the length (px), its random extra, the curve's
         * bend (percent of the length) and the duration (ms) from the HeartLayout attributes.
         */
        public static HeartStyleBuilder create(TypedArray ta, int initX, int initY, int xRand, int heartHeight, int heartWidth) {
            HeartStyleBuilder builder = new HeartStyleBuilder();
            builder.initX = initX;
            builder.initY = initY;
            builder.xRand = xRand;
            builder.heartHeight = heartHeight;
            builder.heartWidth = heartWidth;
            builder.animLength = ta.getDimensionPixelOffset(R.styleable.HeartLayout_animLength, 1500);
            builder.animLengthRand = ta.getDimensionPixelOffset(R.styleable.HeartLayout_animLengthRand, 300);
            builder.bezierFactor = ta.getInteger(R.styleable.HeartLayout_bezierFactor, 6);
            builder.animDuration = ta.getInteger(R.styleable.HeartLayout_animDuration, 3000);
            return builder;
        }
    }
}
