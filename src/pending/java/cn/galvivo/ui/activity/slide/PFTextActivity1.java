/*
 * Edits the header words and per-photo texts of the current slide album. The header text is
 * written to the album cache on every change and capped at four lines, and the texts and photos
 * extras fill the text list. The right button trims trailing empty texts and hands them to
 * ActivityDispatchManager.done; the back button asks for confirmation before
 * ActivityDispatchManager.back. The left_title and right_title extras can override the button
 * labels.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.TextListView1;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class PFTextActivity1 extends BaseActivity implements View.OnClickListener {

    private TextListView1 textList;
    private EditText headEditText;
    /**
     * Album of the shared SlideCache; header words are read from it and written to it.
     */
    private SlideAlbumCache album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pf_text);
        setActivityName("nav_text");

        album = SlideCache.INS().album();

        textList = (TextListView1) this.findViewById(R.id.text_list);

        headEditText = (EditText) findViewById(R.id.head);
        headEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果输入大于4行，则删除最后输入的字符
                String strCurrentContent = headEditText.getText().toString();
                // Stored before the line check, so an over-long value is saved and then
                // overwritten when setText triggers this watcher again with the shortened text.
                album.setHeadWords(strCurrentContent);
                // Removes one character per pass, and setText reruns the watcher until four lines
                // fit. With a collapsed caret inside the text, the character before the caret
                // goes, e.g. abcd with the caret at 2 becomes acd; otherwise the last character is
                // dropped. The caret then moves to the end.
                if (headEditText.getLineCount() > 4) {
                    int nSelectionStart = headEditText.getSelectionStart();
                    boolean bReMove = (nSelectionStart == headEditText.getSelectionEnd() && nSelectionStart < strCurrentContent.length() && nSelectionStart >= 1);

                    String strNewContent = bReMove ? strCurrentContent.substring(0, nSelectionStart - 1) +
                            strCurrentContent.substring(nSelectionStart) : strCurrentContent.substring(0, strCurrentContent.length() - 1);
                    headEditText.setText(strNewContent);
                    headEditText.setSelection(headEditText.getText().length());
                }
            }
        });
        // 点击下一步保存数据
        findViewById(R.id.right_button).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        Intent intent = this.getIntent();
        List photos = (List) intent.getSerializableExtra("photos");
        ArrayList<String> texts = intent.getStringArrayListExtra("texts");

        // 如果之前填写过
        if (ListUtil.isNotEmpty(album.getHeadWords())) {
            headEditText.setText(album.getHeadWords());
        }
        textList.setContent(texts, photos, false);
        applyCustomTitles(intent);

        setBackFuncView(findViewById(R.id.back_btn));
    }

    /**
     * 显示自定义标题
     */
    private void applyCustomTitles(Intent intent) {
        // Each label is replaced only when its extra is present.
        String leftTitle = intent.getStringExtra("left_title");
        if (leftTitle != null) {
            // 设置左按钮名字
            Button b = (Button) findViewById(R.id.back_btn);
            b.setText(leftTitle);
        }
        String rightTitle = intent.getStringExtra("right_title");
        if (rightTitle != null) {
            // 设置右按钮名字
            Button b = (Button) findViewById(R.id.right_button);
            b.setText(rightTitle);
        }
    }


    @Override
    public void onClick(View v) {
        // The keyboard is closed before either action.
        AppUtil.closeKeyBoard(textList);
        if (v.getId() == R.id.right_button) {
            finishEditing();
        } else if (v.getId() == R.id.back_btn) {
            showBackConfirm();
        }
    }

    /**
     * Removes empty entries only from the end of the list returned by getTexts, stopping at the
     * first non-empty one; e.g. [a, "", b, "", ""] becomes [a, "", b]. Empty entries between texts
     * are kept.
     */
    private List<String> collectTexts() {
        List<String> texts = textList.getTexts();
        for (int size = texts.size(), i = size - 1; i >= 0; i--) {
            if (texts.get(i).length() <= 0) {
                texts.remove(i);
            } else {
                break;
            }
        }
        return texts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtil.closeKeyBoard(textList);
        return super.onTouchEvent(event);
    }

    /**
     * Confirming dismisses the dialog and goes back; cancelling only dismisses it.
     */
    private void showBackConfirm() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.section_dialog);

        TextView tv_msg = (TextView) dialog.findViewById(R.id.section_dialog_show);
        tv_msg.setText(MyApplication.getResString(R.string.confirm_edit2));
        Button cb = (Button) dialog.findViewById(R.id.confirm_dialog_cancel);
        Button ok = (Button) dialog.findViewById(R.id.confirm_dialog_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goBack();
            }
        });
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AppUtil.safeShow(dialog);
    }

    private void goBack() {
        if (!ActivityDispatchManager.INS.back(this)) {
        }
    }

    private void finishEditing() {
        // Sends the trimmed texts to ActivityDispatchManager.done.
        List<String> texts = collectTexts();
        if (!ActivityDispatchManager.INS.done(this, texts)) {
        }
    }

}
