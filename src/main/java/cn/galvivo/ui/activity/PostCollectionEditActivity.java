package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Editing a collection (extra "post": the PostBar; the "collection_edit" jump, answered to request 1025). No file holds this screen; UnifyJumpHandler opens it by class only, so it shows its title bar.
 */
public class PostCollectionEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_collection_edit));
    }
}
