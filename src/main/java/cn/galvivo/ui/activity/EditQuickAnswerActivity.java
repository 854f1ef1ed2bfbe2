package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.EditQuickAnswerEvent;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

/**
 * Writes one quick reply (the comment input's 添加快捷回复内容, and a reply tapped in
 * QuickAnswerContentActivity, whose place in the list comes as INDEX): 保存 keeps it where the
 * comment input reads the replies and tells it (EditQuickAnswerEvent); an empty reply is refused.
 */
public class EditQuickAnswerActivity extends BaseActivity {
    /** The place of the reply being edited; absent for a new one. */
    public static final String INDEX = "index";
    /** The comment input takes ten replies at most. */
    public static final int MAX_COUNT = 10;
    private static final String KEY = "quick_answer_comment_key";

    private EditText input;
    private int index;

    /** The kept replies, in order. */
    public static List<String> load() {
        List<String> answers = new ArrayList<>();
        String json = DataStoreDao.getInstance().findByKey(KEY);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    answers.add(array.get(i).toString());
                }
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }
        return answers;
    }

    public static void store(List<String> answers) {
        DataStoreDao.getInstance().save(KEY, new JSONArray(answers).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quick_answer);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.edit_quick_answer_title));
        input = (EditText) findViewById(R.id.quick_answer_input);
        index = getIntent().getIntExtra(INDEX, -1);
        List<String> answers = load();
        if (index >= 0 && index < answers.size()) {
            input.setText(answers.get(index));
        }
        findViewById(R.id.topBarRightBtn).setOnClickListener(v -> save());
    }

    private void save() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils2.showToast(this, getString(R.string.quick_answer_empty), false);
            return;
        }
        List<String> answers = load();
        if (index >= 0 && index < answers.size()) {
            answers.set(index, text);
        } else if (answers.size() < MAX_COUNT) {
            answers.add(text);
        } else {
            ToastUtils2.showToast(this, getString(R.string.quick_answer_full), false);
            return;
        }
        store(answers);
        EventBus.getDefault().post(new EditQuickAnswerEvent());
        finish();
    }
}
