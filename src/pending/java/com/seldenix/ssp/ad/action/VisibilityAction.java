/*
 * Shows or hides a view according to the config's "value". A value of 1 makes the view VISIBLE,
 * and anything else, including a missing value, makes it INVISIBLE, so the view keeps its layout
 * space. The change is posted through EmptyCheckUtil.
 */
package com.seldenix.ssp.ad.action;

import android.view.View;

import com.gameley.templatesdk.ad.impl.EmptyCheckUtil;

import org.json.JSONObject;

public class VisibilityAction extends BaseAction {

    public VisibilityAction(JSONObject config) {
        super(config);
    }

    @Override
    public final void perform(View target) {
        // The flag is read before posting, so the posted task uses the value taken at this point.
        final boolean visible = isVisible();

        EmptyCheckUtil.getInstance().post(() -> setViewVisible(target, visible));
    }

    @Override
    public String toString() {
        return "VisibilityAction{" +
                "conf:" + config +
                '}';
    }

    public boolean isVisible() {
        return config.optInt("value", 0) == 1;
    }

    private static void setViewVisible(View target, boolean visible) {
        target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
