package cn.galvivo.application;

/**
 * The full-screen form of BasePermissionActivity (no title, no status bar), as the photo choosers are
 * shown. Its callers (NewPhotoAndVideoSelectActivity and its short-film and split-body forms) only
 * extend it.
 */
public class BaseFullScreenPermissionActivity extends BasePermissionActivity {

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
