/*
 * Shows a one-field editor titled 个性签名 and prefills it from the caller's "signature" extra. Save
 * returns the trimmed text under the same "signature" key with RESULT_OK, and back closes without
 * setting a result.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;

/**
 * The signature editor: the user's own signature (extra "signature", none for a default one);
 * 保存 gives the text back as the "signature" extra.
 */
public class EditSignActivity extends BaseActivity implements View.OnClickListener {

    public EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_field);
        ((TextView) findViewById(R.id.edit_title)).setText("个性签名");
        inputView = (EditText) findViewById(R.id.edit_input);

        String given = getIntent().getStringExtra("signature");
        if (given != null) {
            inputView.setText(given);
            // Moves the cursor to the end so typing continues the given text; with no extra the
            // field starts empty.
            inputView.setSelection(inputView.getText().length());
        }
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and save have this listener, so any click that is not back saves.
        if (v.getId() == R.id.edit_back) {
            finish();
            return;
        }
        // Trimmed, so input of only spaces comes back as an empty string.
        String text = inputView.getText().toString().trim();

        Intent data = new Intent();
        data.putExtra("signature", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
