/*
 * Edits a room name, preloaded from the "name" extra, with input limited by a LengthInputFilter
 * set to 24. The done button, or Enter/Search released in the field, calls done. A name that is
 * blank after trimming clears the field and shows a toast. Otherwise the untrimmed text goes back
 * as "name" with RESULT_OK and the screen closes.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LengthInputFilter;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 设置歌房名的Activity
 */
public class EditRoomNameActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {

    public EditText nameInput;

    public void done() {
        String notice = nameInput.getText().toString().trim();
        // Only spaces counts as empty, because the text is trimmed before this check.
        if (notice.equals("")) {
            nameInput.setText("");
            ToastUtils2.showShortToast(this, MyApplication.getToString(2131887145));
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", nameInput.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public final void initView() {
        String name = getIntent().getStringExtra("name");
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);

        nameInput = findViewById(R.id.note_input);
        int max_length = 24;
        nameInput.setFilters(new InputFilter[]{new LengthInputFilter(this, max_length)}); // 限制输入内容长度
        nameInput.setText(name);
        nameInput.setOnKeyListener(this);
        // Moves the cursor to the end of a preloaded name.
        if (ValidationUtils.isStringNotEmpty(nameInput.getText().toString())) {
            nameInput.setSelection(nameInput.getText().toString().length());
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
        setContentView(2131558528);
        initView();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter and Search are consumed on both down and up so the field gets no newline, and done
        // runs only once, on the up event.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                done();
            }
            return true;
        }

        return false;
    }
}
