package cn.galvivo.util;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import java.util.List;

/**
 * Turns the recorder's icons (switch camera, beauty, torch) upright as the device turns, to the
 * nearest quarter turn.
 */
public class RotateSensorUtil {

    /** Told of the device's turn; the record screen sets one with nothing to do. */
    public interface OrientationListener {
        default void onOrientationChanged(int degrees) {
        }
    }

    /** The upload recorder's name for the listener; it too sets one with nothing to do. */
    public interface OnRotateListener extends OrientationListener {
    }

    private final List<View> views;
    private OrientationListener orientationListener;
    private final OrientationEventListener sensor;
    private int current = 0;

    public RotateSensorUtil(Context context, List<View> views) {
        this.views = views;
        sensor = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                int degrees = ((orientation + 45) / 90 % 4) * 90;
                if (degrees == current) return;
                current = degrees;
                for (View view : RotateSensorUtil.this.views) {
                    if (view != null) view.setRotation(-degrees);
                }
                if (orientationListener != null) orientationListener.onOrientationChanged(degrees);
            }
        };
        if (sensor.canDetectOrientation()) sensor.enable();
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    public void setOnRotateListener(OnRotateListener listener) {
        setOrientationListener(listener);
    }

    public void release() {
        sensor.disable();
    }
}
