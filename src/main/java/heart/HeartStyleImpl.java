/*
 * Adds a heart view to the parent and runs a linear animation over a new random curve from
 * createPath, putting the heart at the point reached so far, scaling it in and lowering its alpha;
 * when the animation ends the view is removed on a later main-loop turn.
 */
package heart;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * The hearts' float: the heart moves along its curve, grows in at the start and fades out as it
 * rises; at the end it is removed from the parent.
 */
public class HeartStyleImpl extends HeartStyleProvider {

    public HeartStyleImpl(HeartStyleBuilder config) {
        super(config);
    }

    @Override
    public void start(final View child, final ViewGroup parent) {
        parent.addView(child, new ViewGroup.LayoutParams(config.heartWidth, config.heartHeight));
        FloatAnimation animation = new FloatAnimation(createPath(parent));
        animation.setDuration(config.animDuration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the callback, which runs while the
                // parent is drawing its children.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(child);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        child.startAnimation(animation);
    }

    private static class FloatAnimation extends Animation {
        private final PathMeasure measure;
        private final float length;
        private final float[] position = new float[2];

        FloatAnimation(Path path) {
            measure = new PathMeasure(path, false);
            length = measure.getLength();
        }

        @Override
        protected void applyTransformation(float factor, Transformation t) {
            Matrix matrix = t.getMatrix();
            // The distance along the curve grows with time: factor 0.5 puts the heart halfway
            // along.
            measure.getPosTan(length * factor, position, null);
            // Grows from 0 to full size over the first tenth, then keeps its size.
            float scale = factor < 0.1f ? factor * 10f : 1f;
            matrix.setScale(scale, scale);
            // Scaling before translating keeps the growth anchored at the heart's own corner, then
            // moves it to the curve point.
            matrix.postTranslate(position[0], position[1]);
            // Alpha falls linearly, 0.5 at the halfway point and 0 at the end.
            t.setAlpha(1f - factor);
        }
    }
}
