package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.util.CollectionUtil;

/**
 * The search box of the search result screens: a back button, the word field (searchEdit) and the
 * search button. A search takes the trimmed word as queryString and hands it to doSearch; a blank
 * word searches nothing. The screen opens on the "queryString" extra when one is given.
 */
public abstract class SearchResultBaseActivity extends BaseActivity implements View.OnClickListener {
    protected EditText searchEdit;
    protected String queryString;
    private View backButton;
    private View searchButton;

    protected abstract int getLayoutId();

    /** Searches queryString in what the screen shows now. */
    protected abstract void doSearch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /** Searches the word of the "queryString" extra, if there is one. */
    protected void initSearch() {
        String query = getIntent().getStringExtra("queryString");
        if (CollectionUtil.isNotEmpty(query)) {
            searchEdit.setText(query);
            search();
        }
    }

    protected boolean hasQuery() {
        return CollectionUtil.isNotEmpty(queryString);
    }

    private void search() {
        String word = searchEdit.getText().toString().trim();
        if (word.isEmpty()) {
            return;
        }
        queryString = word;
        doSearch();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == searchButton) {
            search();
        }
    }
}
