/*
 * ValueAnimator that interpolates between two ImgHoming values along an accelerate-decelerate
 * curve through a HomingEvaluator.
 */
package ui.anim;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import homing.HomingEvaluator;
import homing.ImgHoming;

public class EaseAnimator extends ValueAnimator {
    public HomingEvaluator evaluator;

    public EaseAnimator() {
        super();
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public boolean hasChanged = false;

    public boolean isChanged() {
        return hasChanged;
    }

    public void setRange(ImgHoming start, ImgHoming end) {
        setObjectValues(start, end);
        // hasChanged records whether rotation differs between the two endpoints, as
        // ImgHoming.rotateDiffers reports it.
        hasChanged = ImgHoming.rotateDiffers(start, end);
    }

    @Override
    public void setObjectValues(Object... values) {
        super.setObjectValues(values);
        if (evaluator == null) {
            evaluator = new HomingEvaluator();
        }

        // The evaluator is set again after every setObjectValues call; a single instance is
        // created lazily and reused.
        this.setEvaluator(evaluator);
    }
}
