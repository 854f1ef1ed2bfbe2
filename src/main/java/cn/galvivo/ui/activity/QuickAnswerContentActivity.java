/*
 * Lists the stored quick replies and lets the user open EditQuickAnswerActivity to add or edit
 * one, or delete one in place. refresh() reads the list from EditQuickAnswerActivity.load(), and
 * it runs on every onResume and on each EditQuickAnswerEvent. A delete stores the shortened list
 * and posts that event, which triggers the refresh. The EventBus registration lasts from onCreate
 * to onDestroy.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.EditQuickAnswerEvent;
import cn.galvivo.ui.view.TopBar;

/**
 * The user's quick replies (the comment input's manage button and the general settings open it):
 * each reply, tapped to edit or 删除; 添加快捷回复内容 while there are fewer than ten. They are the ones
 * the comment input reads (DataStoreDao, "quick_answer_comment_key").
 */
public class QuickAnswerContentActivity extends BaseActivity {

    /**
     * Replaced on each refresh. It is null until the first onResume, and the adapter treats null
     * as an empty list.
     */
    private List<String> answers;
    private AnswerAdapter adapter;
    private TextView addView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_answer_content);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.quick_answer_content_title));
        adapter = new AnswerAdapter();
        ListView list = (ListView) findViewById(R.id.quick_answer_content_list);
        list.setAdapter(adapter);
        // A row tap opens the editor with that row's position as INDEX, while the add button opens
        // it without one.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, EditQuickAnswerActivity.class).putExtra(EditQuickAnswerActivity.INDEX, position)));
        addView = (TextView) findViewById(R.id.quick_answer_content_add);
        EventBus.getDefault().register(this);
        addView.setOnClickListener(v -> {
            // Once the list holds MAX_COUNT replies the add button does nothing, and refresh
            // changes its text to match.
            if (answers.size() < EditQuickAnswerActivity.MAX_COUNT) {
                startActivity(new Intent(this, EditQuickAnswerActivity.class));
            }
        });
    }

    /**
     * Reloading here picks up replies saved in the editor while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** A reply written in EditQuickAnswerActivity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditQuickAnswerEvent event) {
        refresh();
    }

    /**
     * Reads the stored list, redraws the rows, and sets the add button's text from the count. At
     * MAX_COUNT replies it shows the full text.
     */
    private void refresh() {
        answers = EditQuickAnswerActivity.load();
        adapter.notifyDataSetChanged();
        addView.setText(answers.size() < EditQuickAnswerActivity.MAX_COUNT
                ? R.string.quick_answer_add : R.string.quick_answer_full);
    }

    private class AnswerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return answers == null ? 0 : answers.size();
        }

        @Override
        public String getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when an earlier reply is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_answer_content, parent, false);
            ((TextView) row.findViewById(R.id.quick_answer_content_text)).setText(getItem(position));
            // The position is captured when the row is bound. The removal is stored and the event
            // is posted, so refresh() reloads the list and rebinds the rows, and later replies
            // move up one position.
            row.findViewById(R.id.quick_answer_content_delete).setOnClickListener(v -> {
                answers.remove(position);
                EditQuickAnswerActivity.store(answers);
                EventBus.getDefault().post(new EditQuickAnswerEvent());
            });
            return row;
        }
    }
}
