package cn.galvivo.modules.cloud_storage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Buying cloud storage space. Only its view binding (StorageBuyActivity_ViewBinding, in
 * src/pending) is in the first commit; its callers only open it (showActivity or by class), so it
 * shows its title bar.
 */
public class StorageBuyActivity extends BaseActivity {

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, StorageBuyActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.storage_buy_title));
    }
}
