package cn.galvivo.application;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import constant.PermissionGroups;

/**
 * Base of the maker screens that read and write the user's photos and videos (the album preview,
 * the short-film and split-body editors): on creation it asks for the storage permission when it
 * is not held; permissionIsGranted tells the screen whether it may go on. Once the user allows it
 * the screen starts again, now holding it; refused, the screen closes.
 */
public class BasePermissionActivity extends BaseActivity {

    private static final int REQUEST_STORAGE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!permissionIsGranted()) {
            List<String> storage = PermissionGroups.getPermissions("STORAGE");
            ActivityCompat.requestPermissions(this, storage.toArray(new String[0]), REQUEST_STORAGE);
        }
    }

    /** Whether the storage permission is held. */
    public boolean permissionIsGranted() {
        for (String permission : PermissionGroups.getPermissions("STORAGE")) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (permissionIsGranted()) {
            recreate();
        } else {
            finish();
        }
    }
}
