package cn.galvivo.im.been;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;

import java.io.File;

import cn.galvivo.application.MyApplication;
import cn.galvivo.im.ui.adapter.MessageHolder;

/**
 * A file message of the chat (文件): one file element, shown as its name. No file holds this class;
 * written for the chat's 文件 button (ChatInput), as the newer chat sends a file (its FileMessage).
 */
public class FileMessage extends IMMessage {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String path) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    public String getFileName() {
        return ((TIMFileElem) message.getElement(0)).getFileName();
    }

    @Override
    public void showMessage(MessageHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView tv = new TextView(MyApplication.getAppContext());
        tv.setTextSize(16);
        tv.setText(getSummary());
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder("[文件] ").append(getFileName());
    }

    @Override
    public void save() {
    }
}
