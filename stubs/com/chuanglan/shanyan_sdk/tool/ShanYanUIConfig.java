// Stand-in for the ShanYan one-tap sign-in SDK's page look (see OneKeyLoginManager): the app's own
// views the page shows, each with the listener its taps go to.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {

    private final List<View> customViews;

    private ShanYanUIConfig(List<View> customViews) {
        this.customViews = customViews;
    }

    public static class Builder {
        private final List<View> customViews = new ArrayList<>();

        /**
         * Adds a view of the app's to the page; isFinish: a tap closes the page; type: the view
         * sits in the page's title bar. Taps go to listener.
         */
        public Builder addCustomView(final View view, boolean isFinish, boolean type, final ShanYanCustomInterface listener) {
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v.getContext(), v);
                    }
                });
            }
            customViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(new ArrayList<>(customViews));
        }
    }
}
