package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Adding a quick reply (the chat input's add button opens it by class while there are fewer than 10). No file holds this screen, so it shows its title bar.
 */
public class EditQuickAnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.edit_quick_answer_title));
    }
}
