/*
 * Translates a view by offsets, a duration and a name given to the constructor instead of read
 * from JSON, and it reuses the animator builder from TranslateAction. perform posts the animator's
 * start through EmptyCheckUtil, and the action counts as valid only when it has a name.
 */
package com.seldenix.ssp.ad.action;

import android.animation.AnimatorSet;
import android.view.View;

import com.gameley.templatesdk.ad.impl.EmptyCheckUtil;

public final class FixedTranslateAction extends TranslateAction {

    private final int offsetX;
    private final int offsetY;
    private final int duration;
    private final String name;

    /**
     * 固定动作
     *
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     * @param name    动作名
     */
    public FixedTranslateAction(int offsetX, int offsetY, int duration, String name) {
        // The inherited config is null, which is why perform is overridden here to use the fields
        // rather than reading config.
        super(null);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.duration = duration;
        this.name = name;
    }

    @Override
    public void perform(View target) {
        AnimatorSet animatorSet = buildTranslateAnimator(target, offsetX, offsetY, duration);
        EmptyCheckUtil.getInstance().post(animatorSet::start);
    }

    @Override
    public boolean validate() {
        return name != null;
    }

    @Override
    public String getName() {
        return name;
    }

}
