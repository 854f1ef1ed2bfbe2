/*
 * Wraps an SDK express feed ad so the mediation layer can use it as a CustomNativeAd.
 * renderWithListener attaches interaction and video listeners that forward show, click, close and
 * video events to the base class notify methods, then calls render(). The view delivered by
 * onRenderSuccess is kept in expressView. Both getAdMediaView and isValid read that field, so
 * neither reports an ad until rendering has succeeded. destroy releases the wrapped ad once and
 * clears the reference.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class YTCustomerExpressFeedAd extends CustomNativeAd {
    public SAExpressFeedAd expressFeedAd;
    public View expressView;

    public YTCustomerExpressRenderListener renderListener;
    private final String TAG = "YTAdapter";

    /**
     * The context argument is not kept; only the SDK ad is stored.
     */
    public YTCustomerExpressFeedAd(Context context, SAExpressFeedAd expressFeedAd) {
        this.expressFeedAd = expressFeedAd;
    }

    /**
     * 渲染
     */
    public void renderWithListener(YTCustomerExpressRenderListener listener) {
        // Stored on the object, but the callbacks below use the captured listener parameter, so
        // reassigning this field later does not redirect them.
        renderListener = listener;

        // Both listeners are attached before render() is called at the end of this method.
        expressFeedAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
            @Override
            public void onAdClose() {
                // Closing the ad is reported to the mediation layer as a dislike click.
                notifyAdDislikeClick();
            }

            @Override
            public void onAdShow() {
                Log.e("YtFeedExpressAd", "express onAdShow");
                notifyAdImpression();
            }

            @Override
            public void onAdClick() {
                notifyAdClicked();
            }

            /**
             * 广告渲染失败回调
             */
            @Override
            public void onRenderFail(int code, String msg) {
                Log.e("YtFeedExpressAd", "onRenderFail: code = " + code + ", msg = " + msg);
                if (listener != null) {
                    listener.onRenderFail(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                Log.i(TAG, "callback onRenderSuccess");
                // Keeping the view here is what makes isValid return true and lets getAdMediaView
                // return it.
                expressView = view;
                if (listener != null) {
                    listener.onRenderSuccess();
                }
            }
        });

        expressFeedAd.setExpressFeedAdVideoListener(new SAExpressFeedAdVideoListener() {
            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoStartPlay() {
                notifyAdVideoStart();
            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoComplete() {
                notifyAdVideoEnd();
            }

            @Override
            public void onVideoError(int code, String message) {
                Log.e("YtFeedExpressAd", "onVideoError: code" + code + ", msg = " + message);
                // The integer code is turned into a string for the base class, e.g. code 5 becomes
                // "5".
                notifyAdVideoVideoPlayFail(String.valueOf(code), message);
            }
        });

        expressFeedAd.render();
    }

    @Override
    public void destroy() {
        // The null check and the reset mean a second destroy call skips the SDK release.
        super.destroy();
        if (expressFeedAd != null) {
            expressFeedAd.destroy();
            expressFeedAd = null;
        }
    }


    @Override
    public View getAdMediaView(Object... objects) {
        Log.i(TAG, "call getAdMediaView");
        // Stays null until onRenderSuccess has run, e.g. when render was never called or it
        // failed.
        if (expressView == null) {
            Log.e("YtFeedExpressAd", "请检查是否正确调用render()，或load是否完成");
            return null;
        }
        return expressView;
    }

    @Override
    public boolean isNativeExpress() {
        // Marks this ad as express, matching the prebuilt view that getAdMediaView hands back.
        return true;
    }

    @Override
    public boolean isValid() {
        Log.i(TAG, "isValid = " + (expressView != null));
        return expressView != null;
    }

    public interface YTCustomerExpressRenderListener {
        void onRenderSuccess();

        void onRenderFail(int code, String msg);
    }
}
