package camera;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera and microphone, which the story camera needs (TakePhotoAndVideoActivity's
 * permission dialog).
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 1001;
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission() {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        }
    }

    public void release() {
        activity = null;
    }
}
