/*
 * Opens a search page whose results list is a MaterialFragment created in search mode. A word from
 * the "word" extra is put in the box and searched at once, and the search button searches the
 * trimmed box text. Both paths go through search, which sets the fragment's keyword and then calls
 * loadData(true). The fragment is looked up in the container before one is made, so a recreated
 * page reuses the one the fragment manager restored.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.util.ToastUtils2;
import navigation.PushJumpHandler;

/**
 * The slide material library's search (the library's search bar and its hot words open it): a
 * word, 搜索, and the matching materials in a MaterialFragment in search mode
 * (/material_v2/search_result/list). A hot word is searched at once.
 */
public class MaterialSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private MaterialFragment fragment;

    public static void showActivity(Context context, boolean isPush) {
        // With no word the page opens with an empty box and searches nothing until the button is
        // pressed.
        showActivity(context, isPush, null);
    }

    public static void showActivity(Context context, boolean isPush, String word) {
        Intent intent = new Intent(context, MaterialSearchActivity.class);
        intent.putExtra("word", word);
        // isPush is passed through unchanged to PushJumpHandler.startActivity along with the
        // intent.
        PushJumpHandler.startActivity(context, intent, isPush);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_search);
        searchEdit = findViewById(R.id.search_edit);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        fragment = (MaterialFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation the fragment manager restores the fragment in R.id.container, and
        // reusing it keeps a second one from being added on top.
        if (fragment == null) {
            fragment = MaterialFragment.newSearchInstance(true);
            // commitNow adds the fragment synchronously, so it is attached before search below
            // calls setKeyword and loadData on it.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
        String word = getIntent().getStringExtra("word");
        // A null or empty extra skips the search; a recreated page still has the same intent, so
        // its word is searched again.
        if (!TextUtils.isEmpty(word)) {
            searchEdit.setText(word);
            search(word);
        }
    }

    private void search(String word) {
        // The keyword is set before loadData so the load uses the new word.
        fragment.setKeyword(word);
        fragment.loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // Trimming makes a box of only spaces count as empty, which shows the toast instead of
            // searching.
            String word = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(word)) {
                ToastUtils2.showShortToast(mContext, "请输入搜索内容");
                return;
            }
            search(word);
        }
    }
}
