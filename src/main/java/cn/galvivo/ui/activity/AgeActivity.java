/*
 * Builds the age list at runtime on a shared page layout. onCreate adds one tappable row per
 * age-group entry under the top bar, and a tap stores that entry's key and closes the screen.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.AgeDictionary;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.ui.view.TopBar;

/**
 * Picks the user's age group: one row per AgeDictionary group; the picked code is kept
 * (CacheUtils.setAge) and the screen closes with RESULT_OK, which is how the profile editor reads
 * it.
 */
public class AgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
        topBar.setTitle(getString(R.string.mine_page_age));
        // The rows go into the top bar's parent, so this layout's root must be a LinearLayout
        // holding the top bar.
        LinearLayout page = (LinearLayout) topBar.getParent();
        int padding = getResources().getDimensionPixelSize(R.dimen.mine_row_padding);
        // Rows follow the map's iteration order, and each listener captures its own final entry,
        // so tapping the third row stores the third entry's key.
        for (final Map.Entry<String, String> age : AgeDictionary.getAgeMap().entrySet()) {
            TextView row = new TextView(this);
            row.setText(age.getValue());
            row.setTextSize(16);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CacheUtils.INS.setAge(age.getKey());
                    // setResult comes before finish so the opener sees RESULT_OK instead of the
                    // default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            page.addView(row);
        }
    }
}
