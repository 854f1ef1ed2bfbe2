package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Recommended users to follow, opened after launch with the fetched users in the "list" extra. No file holds this screen; the main screen opens it by class only, so it shows its title bar.
 */
public class RecommendUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.main_page_recommend));
    }

    /**
     * The server's answer to the update check (GET /cv_common/app/check_upgrade): the newest
     * version, where its apk is and its MD5, the dialog's title and text, whether the update is
     * forced (1), upgrade_channel (0: download the apk, otherwise the app market) and auto_update
     * (the market type the dialog passes on).
     */
    public static class RecommendUpdate {
        public String version;
        public String download_url;
        public String apk_md5;
        public String upgrade_title;
        public String upgrade_info;
        public int forced;
        public int upgrade_channel;
        public int auto_update;
    }
}
