package cn.galvivo.application;

/**
 * Base of the screens shown full screen (no title, no status bar), such as the album photo
 * preview. BaseActivity makes the window full screen for a
 * screen whose isFullScreen() is true.
 */
public class BaseFullScreenActivity extends BaseActivity {

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
