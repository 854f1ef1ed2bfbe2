/*
 * Edits a room notice, preloaded from the "notice" extra, and shows how many of 100 characters
 * remain. The edit field's LengthInputFilter is set to 200, while done rejects notices whose
 * trimmed text is over 100 characters and blank notices. A valid notice goes back as "notice" with
 * RESULT_OK. The counter updates after each edit and shows a toast once the length reaches 100.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LengthInputFilter;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 设置歌房公告的Activity
 */
public class EditRoomNoticeActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {

    public EditText noticeInput;

    public void done() {
        String notice = noticeInput.getText().toString().trim();

        // Blank and over-limit notices both keep the screen open; the length test uses the trimmed
        // text.
        if (notice.equals("")) {
            noticeInput.setText("");
            ToastUtils2.showShortToast(this, MyApplication.getToString(2131887145));
            return;
        } else if (notice.length() > 100) {
            ToastUtils2.showShortToast(activity, "内容不可超过100字");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("notice", noticeInput.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void initView() {
        String notice = getIntent().getStringExtra("notice");

        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);

        TextView tips_change_count = findViewById(R.id.tips_change_count);
        int can_input = 100;
        String tips;
        int cur_count = 0;
        // The first counter value is worked out from the extra here because setText runs before
        // the watcher is added; for example, a 30-character notice shows 70 remaining.
        if (notice != null) {
            cur_count = notice.length();
            tips = "还可以输入" + (can_input - cur_count) + "字";
        } else {
            tips = "还可以输入" + can_input + "字";
        }
        tips_change_count.setText(tips);

        noticeInput = findViewById(R.id.note_input);
        // This field cap of 200 is separate from the 100-character limit shown in the counter and
        // checked in done.
        int length = 200; // 公告内容编辑框长度上限
        noticeInput.setFilters(new InputFilter[]{new LengthInputFilter(this, length)}); // 限制输入内容长度
        noticeInput.setText(notice);
        noticeInput.setOnKeyListener(this);

        noticeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, spaces included, so the counter can go negative past 100.
                int cur_count = s.length();
                String tips = "还可以输入" + (100 - cur_count) + "字";
                tips_change_count.setText(tips);
                if(cur_count >= 100){
                    ToastUtils2.showShortToast(activity, "内容不可超过100字");
                }
            }
        });

        if (ValidationUtils.isStringNotEmpty(noticeInput.getText().toString())) {
            noticeInput.setSelection(noticeInput.getText().toString().length());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_done:
                done();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558529);
        initView();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key actions are consumed, but done runs only on the up event, so one press submits
        // once.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                done();
            }
            return true;
        }

        return false;
    }
}
