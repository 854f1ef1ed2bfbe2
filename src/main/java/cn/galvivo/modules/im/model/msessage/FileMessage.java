/*
 * Wraps an IM file message. It is built either from a message the SDK already holds or from a
 * local path, and it gives a fixed chat-list summary. On save it downloads the attachment into the
 * app's external Downloads folder, and on display it shows the file name as text in the chat
 * bubble. The path constructor takes the display name from the text after the last slash, so
 * "/sdcard/a/report.pdf" gives "report.pdf". A path with no slash keeps the whole string, because
 * lastIndexOf returns -1 and substring then starts at 0.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.ui.view.CustomFontTextView;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;

public class FileMessage extends Message {
    public FileMessage(V2TIMMessage v2TIMMessage) {
        this.message = v2TIMMessage;
    }

    public FileMessage(String filePath) {
        message = V2TIMManager.getMessageManager().createFileMessage(filePath, filePath.substring(filePath.lastIndexOf("/") + 1));
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.summary_file));
    }

    @Override
    public void save() {
        if (message == null) {
            return;
        }
        V2TIMFileElem fileElem = message.getFileElem();
        // getExternalFilesDir returns null when shared storage is unavailable; in that case the
        // check below skips the download and the user gets no toast.
        File saveDir = MyApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (saveDir != null) {
            // The target file is named after the element's UUID, not its display name, so saving
            // the same message twice writes to the same path.
            fileElem.downloadFile(new File(saveDir, fileElem.getUUID()).getPath(), new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                }

                @Override
                public void onError(int code, String desc) {
                    // The SDK's error code and description are dropped; the user only sees a
                    // generic failure string.
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), MyApplication.getToString(R.string.file_download_fail));
                }

                @Override
                public void onSuccess() {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "保存成功");
                }
            });

        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        if (message == null) {
            return;
        }
        // Reset the holder before adding the file-name view, because ChatAdapter view holders can
        // be reused for other messages.
        clearView(holder);
        V2TIMFileElem fileElem = message.getFileElem();

        // With no file name, nothing is added to the bubble and showStatus is not called for this
        // row.
        if (fileElem.getFileName() != null) {
            TextView textView = new CustomFontTextView(MyApplication.getAppContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The text colour follows the sender: white for this user's own messages, black for
            // everyone else's.
            textView.setTextColor(MyApplication.getAppContext().getResources().getColor(isSelf() ? R.color.white : R.color.black));
            textView.setText(fileElem.getFileName());
            getBubbleView(holder).addView(textView);
            showStatus(holder);
        }
    }
}
