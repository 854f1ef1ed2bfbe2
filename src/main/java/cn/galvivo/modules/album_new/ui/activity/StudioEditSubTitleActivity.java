/*
 * Edits a single subtitle string and hands it back to whoever opened the screen. The caller passes
 * the starting text, an existing-item flag, a from-list flag and a character limit as intent
 * extras, and onCreate reads them before building the views. A text watcher keeps the input within
 * the limit, updates the counter and greys the confirm button when the text is empty. Each way out
 * (confirm, a save prompt or delete) ends in postSubtitleEvent. That method posts a
 * StudioSubTitleEvent when the screen was opened from the subtitle list and a SubTitleEvent
 * otherwise, then finishes. trackParams is filled once in onCreate and sent with every analytics
 * event.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.modules.album_new.model.bean.StudioSubTitleEvent;
import cn.galvivo.modules.album_new.model.bean.SubTitleEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import navigation.PushJumpHandler;

public class StudioEditSubTitleActivity extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Read from the "id" extra. When true, cancel prompts only for a changed, non-empty text, and
     * the delete button is shown.
     */
    public boolean isExistingItem;

    public TopBar topBar;
    public Button confirmButton;
    public Button cancelButton;
    public TextView titleView;
    public ImageView deleteButton;
    public TextView countView;
    public EditText editText;
    /**
     * Starting text. Cancel compares the edited text against it to decide whether anything
     * changed.
     */
    public String initialSubtitle;

    /**
     * Picks which event type postSubtitleEvent sends. It also makes the delete button visible even
     * for a new subtitle.
     */
    public boolean fromSubList;
    /**
     * Defaults to 0 when the extra is absent. With 0, the filter still admits one character, which
     * the watcher then trims back to "" with a "最多可输入0字" toast.
     */
    public int maxLength;

    public Map<String, String> trackParams = new HashMap<>();
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Convenience overload that treats the caller as not coming from the subtitle list.
     */
    public static void showActivity(
            Context context,
            String subtitle,
            boolean isExisting,
            boolean withAnimated,
            int length) {
        showActivity(context, subtitle, isExisting, false, withAnimated, length);
    }
    public static void showActivity(
            Context context,
            String subtitle,
            boolean isExisting,
            boolean isSubListIn,
            boolean withAnimated,
            int length) {
        Intent intent = new Intent(context, StudioEditSubTitleActivity.class);
        // These extra keys must match the ones read in onCreate. A boolean is stored under "id".
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("id", isExisting);
        intent.putExtra("isSubListIn", isSubListIn);
        intent.putExtra("maxlength", length);
        PushJumpHandler.startActivity(context, intent, withAnimated);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_edit_sub_title);
        trackParams.put("udId", AppConfig.deviceId+"");
        trackParams.put("videoType", "album");
        // The vip entry is added only when a user is logged in, so the map may carry two or three
        // keys.
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", ServerHandler.getCurrentUser().getVip()+"");
        }
        isExistingItem = getIntent().getBooleanExtra("id", false);
        initialSubtitle = getIntent().getStringExtra("subtitle");
        fromSubList = getIntent().getBooleanExtra("isSubListIn", false);
        maxLength = getIntent().getIntExtra("maxlength",0);
        // Must run after the extras are read, because the filter, the counter and the
        // delete-button visibility all depend on them.
        initView();
    }
    public final void confirmSaveEdit(final String subtitle) {
        // "Save" posts the edited text. "Cancel" closes the screen and drops the edit without
        // posting anything.
        CommonDialog.showCancelable(this, "是否保存编辑的字幕？", "取消", "保存", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                postSubtitleEvent(subtitle);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
    public final void initView() {
        topBar = (TopBar)findViewById(R.id.topBar);
        confirmButton = (Button)findViewById(R.id.btn_finish);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        titleView = (TextView)findViewById(2131368646);
        countView = (TextView)findViewById(R.id.tv_text_count);
        editText = (EditText)findViewById(R.id.subtitle_edit_text);
        deleteButton = (ImageView)findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        topBar.setRightBtnText("完成");
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        titleView.setText("字幕页");
        titleView.setTextColor(Color.parseColor("#ffffff"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // one extra character lets the watcher detect overflow, trim it and show a hint
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength+1)});
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtil.d("StudioEditSubTitleAc---","beforeTextChanged");
            }

            //文本改变之后会调用的方法
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.d("StudioEditSubTitleAc---","onTextChanged");
            }

            public void afterTextChanged(Editable s) {
                LogUtil.d("StudioEditSubTitleAc---","afterTextChanged");

                // This runs on every change, including the setText calls made here on overflow and
                // in initView, so those also fire the analytics event.
                StatUtil.onEvent(61007003, trackParams);
                if (s != null) {
                    // Example with maxLength 24: the filter admits a 25th character, and this
                    // branch cuts the text back to 24. The setText call re-enters this watcher
                    // with 24 characters, and that second pass updates the counter to "24/24".
                    if (s.length() < maxLength + 1) {
                        updateCountText(s.length());
                    } else {
                        String newStr = s.toString().substring(0, maxLength);
                        editText.setText(newStr);
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // let typing continue where it was.
                        editText.setSelection(newStr.length());
                        ToastUtils2.showShortToast(StudioEditSubTitleActivity.this,"最多可输入"+maxLength+"字");
                    }

                    if (ValidationUtils.isStringNotEmpty(s.toString())){
                        confirmButton.setTextColor(Color.parseColor("#ffffff"));
                    }else{
                        confirmButton.setTextColor(Color.parseColor("#797979"));
                    }
                }
            }
        });
        editText.requestFocus();
        // Existing and list-opened items can be deleted. The counter is reset here only for
        // list-opened or new items; otherwise it is first filled when the initial text triggers
        // the watcher.
        if (isExistingItem || fromSubList) {
            deleteButton.setVisibility(View.VISIBLE);
            if (fromSubList) {
                updateCountText(0);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            //show 0/maxLength
            updateCountText(0);
        }
        if (!TextUtils.isEmpty(initialSubtitle)) {
            // setText runs through the length filter and the watcher, so the counter and the
            // confirm colour match the starting text. Text longer than the limit is trimmed, and
            // the toast is shown.
            editText.setText(initialSubtitle);
            editText.setSelection(editText.getText().length());
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                StatUtil.onEvent(61007001, trackParams);
                // For an existing item, cancel prompts only when the text is non-empty and differs
                // from the start. Clearing the field and cancelling just closes, without deleting.
                if (isExistingItem) {
                    String editTextStr = editText.getText().toString();
                    if (!editTextStr.equals(initialSubtitle) && editTextStr.length() >0) {
                        confirmSaveEdit(editTextStr);
                    }else{
                        finish();
                    }
                } else {
                    int editCount = editText.getText().toString().length();
                    // For a new item, any typed text triggers a save prompt. An empty field just
                    // closes.
                    if (editCount == 0) {
                        finish();
                    }else{
                        confirmSaveSubtitle();
                    }
                }
                break;
            case R.id.btn_finish:
                StatUtil.onEvent(61007002, trackParams);
                // Confirm refuses empty input with a toast. Clearing a subtitle therefore goes
                // through the delete button instead.
                if (!ValidationUtils.isStringNotEmpty(editText.getText().toString())){
                    ToastUtils2.showShortToast(StudioEditSubTitleActivity.this,"请输入内容");
                }else {
                    postSubtitleEvent(editText.getText().toString());
                }
                break;
            case R.id.btn_delete:
                // Extra check so a click on a hidden delete button does nothing.
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    confirmDeleteSubtitle();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    public final void confirmDeleteSubtitle() {
        // Deleting posts an empty string. Cancelling leaves the screen open, unlike the save
        // prompts.
        CommonDialog.showCancelable(this, "是否删除字幕内容？", "取消", "删除", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                postSubtitleEvent("");
            }

            @Override
            public void onCancel() {

            }
        });
    }
    public final void confirmSaveSubtitle() {
        CommonDialog.showCancelable(this, "是否保存字幕？", "取消", "保存", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                // The text is read when the user confirms, not when the dialog opens.
                String editTextStr = editText.getText().toString();
                postSubtitleEvent(editTextStr);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
    /**
     * Builds "current/max" with only the current count coloured white. For example, 5 with limit
     * 24 gives "5/24", with "5" white and "/24" in the view's own colour.
     */
    public final void updateCountText(int currentCount) {
        String currentCountStr = String.valueOf(currentCount);
        SpannableString spannableString = new SpannableString(currentCountStr+ "/"+maxLength);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, currentCountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(spannableString);
    }
    public final void postSubtitleEvent(String subTitle) {
        if (fromSubList) {
            // The empty first argument is passed unchanged. The receiver applies the event to
            // whichever row it has marked as selected.
            StudioSubTitleEvent event = new StudioSubTitleEvent("", subTitle);
            EventBus.getDefault().post(event);
        }else{
            SubTitleEvent event = new SubTitleEvent("", subTitle);
            EventBus.getDefault().post(event);
        }

        // Every path that posts an event also closes the screen, so one edit produces at most one
        // event.
        finish();
    }
}
