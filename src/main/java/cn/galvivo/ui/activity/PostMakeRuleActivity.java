/*
 * Lets the user enter up to three rules for a post bar, either to hand them back to the caller or
 * to save them to the server. onCreate reads the mode and the PostBar from the launching intent
 * and pre-fills the inputs from that bar's stored rules. In edit mode, confirm collects the three
 * texts, starts a background save through PostApi and finishes once it completes. Otherwise
 * confirm returns the texts at once as a result. The third input alone drives the error view's
 * visibility.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;

public class PostMakeRuleActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private View closeButton;
    private View hintView;
    private EditText ruleOneInput;
    private EditText ruleTwoInput;
    private EditText ruleThreeInput;
    /**
     * Selects the branch in onClick; false, the default when the intent lacks "editRule", means
     * the rules are only returned and never sent to the server.
     */
    private boolean isEditMode;
    private TextView confirmButton;
    private TextView errorView;
    /**
     * In edit mode each confirm replaces this list; in create mode confirm appends to it.
     */
    private ArrayList<String> rules = new ArrayList<String>();
    private Dialog progressDialog;

    private PostBar postBar;

    /** 从发帖跳转进来时为 true，此时关闭按钮不生效 */
    private boolean isPostCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_rule);

        isEditMode = getIntent().getBooleanExtra("editRule", false);
        postBar = (PostBar) getIntent().getSerializableExtra("postBar");

        // Read from stored preferences rather than the intent, so its value comes from whichever
        // screen last wrote "the_post_create".
        isPostCreate = MyPreference.INSTANCE.getAttributeBoolean("the_post_create", false);

        ruleOneInput = (EditText) findViewById(R.id.rule_one_input);
        ruleTwoInput = (EditText) findViewById(R.id.rule_two_input);
        ruleThreeInput = (EditText) findViewById(R.id.rule_three_input);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        hintView = findViewById(R.id.hint_view);
        hintView.setOnClickListener(this);

        ruleThreeInput.requestFocus();

        // Only this input is watched, so typing in the first two inputs never changes the error
        // view.
        ruleThreeInput.addTextChangedListener(this);

        errorView = (TextView) findViewById(R.id.error_view);
        confirmButton = (TextView) findViewById(R.id.title_save_button);
        confirmButton.setOnClickListener(this);

        fillRules();
    }

    /**
     * Copies the stored rules in order into the inputs, for example two rules fill the first and
     * second input and leave the third as laid out; a rules list whose size is not 1, 2 or 3
     * leaves every input untouched.
     */
    private void fillRules() {
        if (postBar != null && postBar.getRules().size() > 0) {
            switch (postBar.getRules().size()) {
                case 1:
                    ruleOneInput.setText(postBar.getRules().get(0));
                    break;

                case 2:
                    ruleOneInput.setText(postBar.getRules().get(0));
                    ruleTwoInput.setText(postBar.getRules().get(1));
                    break;

                case 3:
                    ruleOneInput.setText(postBar.getRules().get(0));
                    ruleTwoInput.setText(postBar.getRules().get(1));
                    ruleThreeInput.setText(postBar.getRules().get(2));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isEditMode) {
            if (v == confirmButton) {
                rules = new ArrayList<String>();
                rules.add(ruleOneInput.getText().toString());
                rules.add(ruleTwoInput.getText().toString());
                rules.add(ruleThreeInput.getText().toString());
                // The result is set after the save task starts; the caller gets it on success because
                // finish() runs later in the task's onPostExecute, and a failed save cancels it.
                submitRules();

                Intent data = new Intent();
                data.putStringArrayListExtra("list", rules);
                setResult(RESULT_OK, data);
            } else if (v == closeButton) {
                finish();
            }
        } else {
            if (v == confirmButton) {
                // All three texts are added even when empty, so one confirm adds three entries in
                // input order.
                rules.add(ruleOneInput.getText().toString());
                rules.add(ruleTwoInput.getText().toString());
                rules.add(ruleThreeInput.getText().toString());

                Intent data = new Intent();
                // The extra key is "rule" here but "list" in edit mode, so a caller must read the
                // key matching the mode it launched.
                data.putStringArrayListExtra("rule", rules);
                setResult(RESULT_OK, data);
                finish();
            }

            if (v == closeButton) {
                if (!isPostCreate) {
                    finish();
                }
            }
        }

        if (v == hintView) {
        }
    }

    private void submitRules() {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.saving_rules));

        // Captured before the task starts, so the background thread sends the list built by this
        // click even if the field is later reassigned.
        final ArrayList<String> rulesToSave = rules;
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String[] params) {
                return saveRules(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showResult(result);
            }

            protected Boolean saveRules(String... query) {
                // Sends the rules list taken when the save started and ignores the task parameters;
                // execute() is called with none.
                return PostApi.updateRules(postBar.getIdInServer(), rulesToSave);
            }

            protected void showResult(Boolean result) {
                // The dialog is dismissed first in both outcomes; the activity then finishes on
                // success and on failure alike.
                AppUtil.safeDismiss(progressDialog);

                if (result) {
                    ToastUtil.show(PostMakeRuleActivity.this, MyApplication.getResString(R.string.save_success));
                } else {
                    ToastUtil.show(PostMakeRuleActivity.this, MyApplication.getResString(R.string.save_fail));
                    PostMakeRuleActivity.this.setResult(RESULT_CANCELED);
                }

                PostMakeRuleActivity.this.finish();
            }
        }.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the error view's space, so the layout does not shift as
        // the third input empties or fills.
        if (ListUtil.isNotEmpty(ruleThreeInput.getText().toString())) {
            errorView.setVisibility(View.INVISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
