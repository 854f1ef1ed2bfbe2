package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.ToastUtil;

/**
 * The nickname editor: the current name (extra "name") in a field of at most 16 characters; 保存
 * gives the new name back as the "name" extra. An empty name is refused with the toast the
 * profile form shows (name_empty).
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {
    /** The longest name, as the profile form (slide.UserInfoEditActivity) allows. */
    public static final int MAX_NAME_LENGTH = 16;

    public EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_field);
        ((TextView) findViewById(R.id.edit_title)).setText("修改昵称");
        inputView = (EditText) findViewById(R.id.edit_input);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        String given = getIntent().getStringExtra("name");
        if (given != null) {
            inputView.setText(given);
            inputView.setSelection(inputView.getText().length());
        }
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_back) {
            finish();
            return;
        }
        String text = inputView.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtil.show(this, MyApplication.getResString(R.string.name_empty));
            return;
        }
        Intent data = new Intent();
        data.putExtra("name", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
