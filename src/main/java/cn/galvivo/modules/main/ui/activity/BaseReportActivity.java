package cn.galvivo.modules.main.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.util.ToastUtils2;
import popup.PopItem;

/**
 * The report screen of a work, a comment or a post: the intent's "kind" and "id" name what is
 * reported; a subclass's initData fills reportItems (key: the reason sent, name: the text shown; a
 * selected item starts picked) and calls afterInitData when they came later; 提交 sends the picked
 * reason (POST /report/create) and closes the screen once the server took it.
 */
public abstract class BaseReportActivity extends BaseActivity {

    public String kind;
    public String id;
    public List<PopItem> reportItems = new ArrayList<>();

    private RadioGroup reasonGroup;

    /** Fills reportItems; a subclass that loads them calls afterInitData when they came. */
    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_report);
        kind = getIntent().getStringExtra("kind");
        id = getIntent().getStringExtra("id");
        reasonGroup = findViewById(R.id.report_reasons);
        findViewById(R.id.report_back).setOnClickListener(v -> finish());
        findViewById(R.id.report_submit).setOnClickListener(v -> submit());
        initData();
        afterInitData();
    }

    /** Shows reportItems as the reasons to pick from. */
    public void afterInitData() {
        reasonGroup.removeAllViews();
        for (int i = 0; i < reportItems.size(); i++) {
            PopItem item = reportItems.get(i);
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(item.getName());
            button.setTag(item);
            button.setPadding(0, 24, 0, 24);
            reasonGroup.addView(button);
            if (item.selected) {
                reasonGroup.check(button.getId());
            }
        }
    }

    private void submit() {
        View checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtils2.showShortToast(this, getString(R.string.report_reason_title));
            return;
        }
        final String reason = ((PopItem) checked.getTag()).getKey();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return ServerApi.reportContentReason(kind, id, reason, null);
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    ToastUtils2.showShortToast(BaseReportActivity.this, getString(R.string.report_failed));
                    return;
                }
                ToastUtils2.showShortToast(BaseReportActivity.this, msg.isEmpty() ? getString(R.string.report_done) : msg);
                finish();
            }
        }.execute();
    }

}
