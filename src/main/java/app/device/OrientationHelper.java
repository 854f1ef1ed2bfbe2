/*
 * Tracks device orientation in a static field snapped to 0, 90, 180 or 270 degrees and maps it to
 * the effect SDK's rotation enum. startListening registers a single sensor listener that keeps the
 * field current, and getRotation reads it. stopListening disables and forgets the listener, so a
 * later start can register again.
 */
package app.device;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import cn.galvivo.modules.bytedance.beauty.effectsdk.BytedEffectConstants;

public class OrientationHelper {
    public static OrientationEventListener orientationListener;
    public static int orientation;

    public static int getOrientation() {
        return orientation;
    }

    public static int setOrientation(int orientation) {
        OrientationHelper.orientation = orientation;
        return orientation;
    }

    public static BytedEffectConstants.Rotation getRotation() {
        switch (orientation) {
            case 90:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
            case 180:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
            case 270:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
            default:
                // Any other value, including the initial 0, maps to no rotation.
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        }
    }

    /**
     * Returns early if a listener is already registered. If the device cannot detect orientation,
     * the listener is dropped and the field keeps its last value.
     */
    public static void startListening(Context context) {
        if (orientationListener != null)
            return;
        orientationListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn. For example, 44 becomes 0, 46 becomes 90,
                // and 350 gives 360, which the modulo turns into 0.
                int currentOrientation = (((orientation + 45) / 90 * 90) % 360);

                if (currentOrientation != OrientationHelper.getOrientation()) {
                    setOrientation(currentOrientation);
                }
            }
        };

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener = null;
        }
    }

    public static void stopListening() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = null;
    }
}
