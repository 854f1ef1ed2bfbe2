package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.community.RubbishPresenter;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.adapter.RubbishItemAdapter;

/**
 * The works page's trash (WorksNewActivity's top-right button, request 1060): the local works
 * deleted from the works lists, as the RubbishPresenter finds them (older than seven days
 * purged), in the RubbishItemAdapter's rows, whose 移出 (or a tap on the cover) takes one back into
 * the lists.
 */
public class NewRubbishActivity extends BaseActivity implements RubbishItemAdapter.RubbishItemListener {
    private RubbishItemAdapter adapter;
    private RubbishPresenter presenter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rubbish);
        RecyclerView list = findViewById(R.id.rv_rubbish);
        empty = findViewById(R.id.tv_empty);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RubbishItemAdapter(this);
        adapter.setListener(this);
        list.setAdapter(adapter);
        presenter = new RubbishPresenter(this, null);
        load();
    }

    private void load() {
        adapter.setItems(presenter.findRubbish());
        empty.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onDeleted() {
        load();
    }
}
