/*
 * Shows one material category: reads the category passed in by showActivity, titles the top bar
 * with its name, and adds a MaterialFragment for it into the container.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MaterialBeanResponse;
import cn.galvivo.ui.view.TopBar;

import cn.galvivo.R;

import navigation.PushJumpHandler;

public class MaterialCatActivity extends BaseActivity {
    public static void showActivity(Context context, MaterialBeanResponse.MaterialCat cat, boolean isPush) {
        Intent intent = new Intent(context, MaterialCatActivity.class);
        intent.putExtra("cat", cat);
        PushJumpHandler.startActivity(context, intent, isPush);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_cat);

        // The activity must be started through showActivity; without a "cat" extra, cat is null
        // and the next uses of it fail.
        MaterialBeanResponse.MaterialCat cat = (MaterialBeanResponse.MaterialCat) getIntent().getSerializableExtra("cat");

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(cat.cat_name);

        // Passes the category's is_history flag through, so the fragment knows whether this
        // category is the history list.
        MaterialFragment fragment = MaterialFragment.newCategoryInstance(false, cat, false, cat.is_history);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
        // commit() runs the add later on the main thread, so the visibility hint is set on the
        // fragment before it is attached.
        fragment.setUserVisibleHint(true);
    }
}
