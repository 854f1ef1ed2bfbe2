package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;

/**
 * 落地页-热门影集: the landing guide a new user sees after signing in when the "landing_page"
 * setting is 1 (2 is LandingMusicActivity). The sign-in screens start it for result 100 and go on
 * to the main screen when it returns. isLandingAlbumShowing says a landing guide is up: album
 * screens check it, template screens clear it, LandingMusicActivity sets it too. Its album pager
 * (LandingAlbumAdapter, video cards) is not in the build yet; the close button ends the guide.
 */
public class LandingAlbumActivity extends BaseActivity implements View.OnClickListener {
    public static boolean isLandingAlbumShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_album);
        findViewById(R.id.btn_close).setOnClickListener(this);
        isLandingAlbumShowing = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }
}
