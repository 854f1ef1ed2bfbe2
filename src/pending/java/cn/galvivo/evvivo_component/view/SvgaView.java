/*
 * Plays SVGA animations from a base64 string, a file path or a URL, and reports the end through a
 * promise. All three play methods follow one pattern. A call with the same source as the one just
 * requested only swaps the stored promise; otherwise the method records the source and promise and
 * hands this view to SvgaUtil with a listener. The listener clears currentSource once the
 * animation starts, ends or fails, so the duplicate check only covers the time before start.
 * Callbacks resolve whatever promise is in pendingPromise at that moment and then clear it, so
 * each stored promise is resolved at most once.
 */
package cn.galvivo.evvivo_component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.LogUtils2;
import app.util2.SvgaUtil;

import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/**
 * Evvivo view for SVGA animations. The last promise is resolved once with success and the frame
 * count when the animation ends.
 */
public class SvgaView extends SVGAImageView implements HippyViewBase {
    public HippyMap initProps = new HippyMap();
    public String currentSource = "";
    /**
     * Shared by all three play methods and their listeners; a new call overwrites it.
     */
    public Promise pendingPromise = null;

    public SvgaView(@NonNull Context context) {
        super(context);

        LogUtils2.logWithTag("SvgaView", "SvgaView");
    }

    public SvgaView(Context context, AttributeSet set) {
        super(context, set);

        initAttributes(context, set);
    }

    public SvgaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    public final void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    public void playBase64(String base64String, Promise promise) {
        LogUtils2.logWithTag("SvgaView", "playWithBase64String " + base64String);

        // A repeat of the source that is still loading only replaces the promise; the earlier
        // promise is not resolved by this view.
        if (base64String.equals(currentSource)) {
            pendingPromise = promise;
            return;
        }

        currentSource = base64String;
        pendingPromise = promise;

        SvgaUtil.INSTANCE.showBase64(base64String, this, new SvgaUtil.SvgaListener() {
            @Override
            public void onStart() {
                // Clearing here lets a later call with the same source start a new playback once
                // this one has begun.
                currentSource = "";
            }

            @Override
            public void onAnimationFinished(int count) {
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", count);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }

            @Override
            public void onError() {
                // On error the promise is still resolved, with frames set to 0.
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", 0);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }
        });
    }

    public void playPath(String path, Promise promise) {
        LogUtils2.logWithTag("SvgaView", "playWithPath " + path);

        // Compared against the same currentSource field as the other two methods, so a path equal
        // to a pending base64 string or URL also counts as a repeat.
        if (path.equals(currentSource)) {
            pendingPromise = promise;
            return;
        }

        currentSource = path;
        pendingPromise = promise;

        SvgaUtil.INSTANCE.showFromFile(path, this, new SvgaUtil.SvgaListener() {
            @Override
            public void onStart() {
                currentSource = "";
            }

            @Override
            public void onAnimationFinished(int count) {
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", count);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }

            @Override
            public void onError() {
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", 0);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }
        });
    }

    public void playUrl(String url, Promise promise) {
        LogUtils2.logWithTag("SvgaView", "playWithUrl " + url);

        if (url.equals(currentSource)) {
            pendingPromise = promise;
            return;
        }

        currentSource = url;
        pendingPromise = promise;

        // Only the URL path passes the loop count set through setLoopCount.
        SvgaUtil.INSTANCE.showFromUrl(url, getLoops(), this, new SvgaUtil.SvgaListener() {
            @Override
            public void onStart() {
                currentSource = "";
            }

            @Override
            public void onAnimationFinished(int count) {
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", count);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }

            @Override
            public void onError() {
                currentSource = "";
                if (pendingPromise != null) {
                    HippyMap msg = new HippyMap();
                    msg.pushBoolean("success", true);
                    msg.pushInt("frames", 0);
                    pendingPromise.resolve(msg);
                    pendingPromise = null;
                }
            }
        });
    }

    public NativeGestureDispatcher gestureDispatcher;
    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        this.gestureDispatcher = gestureDispatcher;
    }

    public void setInitProps(HippyMap initProps) {
        this.initProps = initProps;
    }

    /**
     * Forwards to SVGAImageView's loop count, which playUrl reads back through getLoops.
     */
    public void setLoopCount(int count) {
        setLoops(count);
    }
}
