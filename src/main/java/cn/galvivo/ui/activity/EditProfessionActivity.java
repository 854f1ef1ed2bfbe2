/*
 * Shows a one-field editor titled 从事行业 and prefills it from the caller's "profession" extra. Save
 * returns the trimmed text as the "text" extra with RESULT_OK, and back closes without setting a
 * result.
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
 * The profession editor: the current profession (extra "profession"); 保存 gives the text back
 * as the "text" extra.
 */
public class EditProfessionActivity extends BaseActivity implements View.OnClickListener {

    public EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_field);
        ((TextView) findViewById(R.id.edit_title)).setText("从事行业");
        inputView = (EditText) findViewById(R.id.edit_input);

        String given = getIntent().getStringExtra("profession");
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
        data.putExtra("text", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
