/*
 * Moves a view by translation. The offsets come from the config's "value" object as x and y in dp,
 * and the length comes from "duration". perform builds the animation with buildTranslateAnimator,
 * which FixedTranslateAction also uses, and posts its start through EmptyCheckUtil.
 */
package com.seldenix.ssp.ad.action;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.gameley.templatesdk.ad.impl.EmptyCheckUtil;
import com.gameley.templatesdk.re.layout.DpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TranslateAction extends BaseAction {

    public TranslateAction(JSONObject config) {
        super(config);
    }

    /**
     * Only nonzero axes get an animator, and each animates from the current translation to the dp
     * offset converted to pixels. For example, x 20 with y 0 animates translationX alone, and two
     * zero offsets give an empty set.
     */
    public static AnimatorSet buildTranslateAnimator(View target, int offsetX, int offsetY, long duration) {
        List<Animator> animatorList = new ArrayList<>();
        if (offsetX != 0) {
            animatorList
                    .add(ObjectAnimator.ofFloat(target, "translationX", DpUtils.dpToPx(target.getContext(), offsetX)));
        }
        if (offsetY != 0) {
            animatorList
                    .add(ObjectAnimator.ofFloat(target, "translationY", DpUtils.dpToPx(target.getContext(), offsetY)));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    @Override
    public String toString() {
        return "TranslateAction{" +
                "conf:" + config +
                '}';
    }

    @Override
    public void perform(View target) {

        AnimatorSet animatorSet;
        JSONObject value = config.optJSONObject("value");
        if (value == null) {
            return;
        }

        // A missing x or y reads as 0 and that axis is skipped. A missing duration also reads as
        // 0.
        animatorSet = buildTranslateAnimator(target, value.optInt("x"), value.optInt("y"), config.optInt("duration", 0));

        EmptyCheckUtil.getInstance().post(animatorSet::start);
    }
}
