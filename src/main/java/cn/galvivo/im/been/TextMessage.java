/*
 * Converts between the input's text and an IM message of text and face elements in order. In the
 * input, each emoji is an EmojiSpan laid over its index digits. The constructor splits the text at
 * those spans. content walks the elements back, turning each face into an EmojiSpan over a bitmap
 * from EmojiUtils' resource list, or into [表情] where no picture is drawn, as the summary does for
 * every face.
 */
package cn.galvivo.im.been;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.Arrays;
import java.util.Comparator;

import cn.galvivo.application.MyApplication;
import cn.galvivo.im.ui.adapter.MessageHolder;
import cn.galvivo.im.view.EmojiSpan;
import cn.galvivo.util.EmojiUtils;

/**
 * A text message: text parts and emoji (faces, by index in the input's emoji panel). The input's
 * text with its EmojiSpans becomes text and face elements in order.
 */
public class TextMessage extends IMMessage {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence s) {
        message = new TIMMessage();
        // Only EmojiSpans are taken as faces. A text that is not Spannable has no spans, so
        // spannable stays null but the loop never reads it.
        ImageSpan[] spans = s instanceof Spannable ? ((Spannable) s).getSpans(0, s.length(), EmojiSpan.class) : new ImageSpan[0];
        final Spannable spannable = s instanceof Spannable ? (Spannable) s : null;
        // Sorting the spans by their start lets the loop cut the text from left to right.
        Arrays.sort(spans, Comparator.comparingInt(span -> spannable.getSpanStart(span)));
        int last = 0;
        for (ImageSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Text between the previous span and this one becomes a text element. For example,
            // "hi", then a span over "12", then "!" gives the elements text "hi", face 12 and text
            // "!".
            addText(s.subSequence(last, start).toString());
            TIMFaceElem face = new TIMFaceElem();
            // The span covers the face's index written as digits, so the covered text is parsed as
            // that index.
            face.setIndex(Integer.parseInt(s.subSequence(start, end).toString()));
            message.addElement(face);
            last = end;
        }
        addText(s.subSequence(last, s.length()).toString());
    }

    private void addText(String text) {
        // Empty pieces are skipped, such as those between two adjacent spans or before a span at
        // the very start.
        if (!text.isEmpty()) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
        }
    }

    @Override
    public void showMessage(MessageHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView tv = new TextView(MyApplication.getAppContext());
        tv.setTextSize(16);
        tv.setText(content(context, true));
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    /** The text with each face drawn as its emoji (or written as [表情] where it has no picture). */
    private SpannableStringBuilder content(Context context, boolean pictures) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        int[] emojis = EmojiUtils.INS.getEmojis(MyApplication.getAppContext());
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                text.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                int index = ((TIMFaceElem) elem).getIndex();
                // Indexes outside the emoji list get no bitmap, and neither does any face when
                // pictures is false.
                Bitmap bitmap = pictures && index >= 0 && index < emojis.length
                        ? BitmapFactory.decodeResource(context.getResources(), emojis[index]) : null;
                if (bitmap != null) {
                    int start = text.length();
                    // The index digits are written under the span, matching what the constructor
                    // parses back when the text is sent again.
                    text.append(String.valueOf(index));
                    text.setSpan(new EmojiSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    text.append("[表情]");
                }
            }
        }
        return text;
    }

    @Override
    public SpannableStringBuilder getSummary() {
        // The summary draws no pictures, so every face reads as [表情] in the conversation list.
        return content(MyApplication.getAppContext(), false);
    }

    @Override
    public void save() {
    }
}
