/*
 * Converts between an instant-messaging SDK message and styled Android text, and shows the message
 * in a chat bubble. Outgoing messages are built from an Editable in which each emoji is an
 * ImageSpan over the decimal digits of its face index. The text between spans becomes text
 * elements and each span becomes a face element, all chained behind the message's head element.
 * With a mention list, each "@name" becomes its own text element followed by a custom element
 * carrying a REMIND JSON payload. getString and getSummary walk the chain back and rebuild the
 * digits-under-image text through appendFace2Text, so both directions share that format.
 */
package cn.galvivo.modules.im.model.msessage;

import span.ImageSpanDrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.AtUserBean;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.ui.view.CustomFontTextView;
import cn.galvivo.util.EmojiUtils;
import cn.galvivo.util.LogUtil;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A message whose content is a chain of text, face and, for mentions, custom elements hanging off
 * one head element.
 */
public class TextMessage extends Message {

    /**
     * Wraps a received or already built SDK message as is; rendering later reads its element
     * chain.
     */
    public TextMessage(V2TIMMessage message) {
        this.message = message;
    }

    /**
     * Builds the message from editor text. The first piece creates the message: a text message if
     * text comes before the first span, a face message otherwise. Every later piece is appended to
     * that head element. Example: "hi" + span over "3" + "yo" gives a text head "hi", then face 3,
     * then text "yo". If the Editable is empty, no piece exists and the message field is left as
     * it was.
     */
    public TextMessage(Editable e) {
        int last = 0;
        // getSpans gives no promise of text order, hence the sort before walking.
        ImageSpan[] spans = e.getSpans(0, e.length(), ImageSpan.class);
        sortByStart(e, spans);
        for (ImageSpan span : spans) {
            int start = e.getSpanStart(span), end = e.getSpanEnd(span);
            // Text before this span, if any, becomes its own element; two adjacent spans leave no
            // gap and add nothing here.
            if (last < start) {
                if (message == null) {
                    message = V2TIMManager.getMessageManager().createTextMessage(e.subSequence(last, start).toString());
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    V2TIMTextElem textElem = new V2TIMTextElem();
                    textElem.setText(e.subSequence(last, start).toString());
                    message.getTextElem().appendElem(textElem);
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                    V2TIMTextElem textElem = new V2TIMTextElem();
                    textElem.setText(e.subSequence(last, start).toString());
                    message.getFaceElem().appendElem(textElem);
                }
            }
            // The span covers the face index written as digits, the same form appendFace2Text
            // produces. If the text is not a number, the face falls back to index 0.
            int index = 0;
            try {
                index = Integer.parseInt(e.subSequence(start, end).toString());
            } catch (Exception exx) {
            }
            if (message == null) {
                message = V2TIMManager.getMessageManager().createFaceMessage(index, null);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                final V2TIMFaceElem faceElem = new V2TIMFaceElem();
                faceElem.setIndex(index);
                message.getTextElem().appendElem(faceElem);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                final V2TIMFaceElem faceElem = new V2TIMFaceElem();
                faceElem.setIndex(index);
                message.getFaceElem().appendElem(faceElem);
            }

            // The next text piece starts where this span ends, so spans were sorted into text order
            // above.
            last = end;
        }
        // Text after the last span, or the whole text when there are no spans.
        if (last < e.length()) {
            if (message == null) {
                message = V2TIMManager.getMessageManager().createTextMessage(e.subSequence(last, e.length()).toString());
            } else {
                V2TIMTextElem textElem = new V2TIMTextElem();
                textElem.setText(e.subSequence(last, e.length()).toString());
                if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                    message.getFaceElem().appendElem(textElem);
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    message.getTextElem().appendElem(textElem);
                }
            }
        }

    }

    /**
     * Builds a text message that may carry mentions. The head is an empty text element, so every
     * piece, the first included, is appended as a further element. The whole build sits in a try
     * block, so any exception stops it and keeps only the elements appended so far.
     */
    public TextMessage(Editable e, List<AtUserBean> list) {
        try {
            int last = 0;
            //创建一条空文本消息，后续内容逐个追加为元素
            message = V2TIMManager.getMessageManager().createTextMessage("");
            // Unlike the other constructor, spans are walked in the order getSpans returns them,
            // with no sort.
            ImageSpan[] spans = e.getSpans(0, e.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                int start = e.getSpanStart(span), end = e.getSpanEnd(span);
                if (last < start) {
                    String content = "";
                    // With an empty mention list, text is never searched for "@" and goes in as
                    // one plain element.
                    if (list.size() > 0) {
                        content = e.subSequence(last, start).toString();
                        if (!content.contains("@")) {
                            //没有@时，整段文字作为一个文本元素追加
                            V2TIMTextElem textElem = new V2TIMTextElem();
                            textElem.setText(e.subSequence(last, start).toString());
                            message.getTextElem().appendElem(textElem);
                        } else {
                            // Mentions are matched in the order they first appear in the text.
                            for (AtUserBean bean : byTextOrder(content, list)) {
                                //对每个被@的用户，拆分出@前的文字、@名称和提醒数据
                                String mname = "@" + bean.getName();
                                // A mention whose "@name" is not in what is left of the text is
                                // skipped. indexOf finds the first occurrence in the remainder,
                                // which is why the list was put into text order. Example: "hi @Ann
                                // and @Bob!" gives "hi ", "@Ann", Ann's REMIND data, then " and ",
                                // "@Bob", Bob's REMIND data, and finally "!".
                                if (content.contains(mname)) {
                                    int index = content.indexOf(mname);
                                    //@前的文字
                                    V2TIMTextElem textElem = new V2TIMTextElem();
                                    textElem.setText(content.substring(0, index));
                                    message.getTextElem().appendElem(textElem);
                                    //@名称本身
                                    V2TIMTextElem remindElem = new V2TIMTextElem();
                                    remindElem.setText(mname);
                                    message.getTextElem().appendElem(remindElem);
                                    //提醒数据作为自定义元素
                                    JSONObject userInfoJsonObj = new JSONObject();
                                    userInfoJsonObj.put("type", "REMIND");
                                    userInfoJsonObj.put("target", bean.getName());
                                    userInfoJsonObj.put("userid", bean.getId());
                                    V2TIMCustomElem entity = new V2TIMCustomElem();
                                    // The custom element right after the "@name" element carries
                                    // the mention as UTF-8 JSON with type, target name and user
                                    // id; getSummary reads this payload back.
                                    entity.setData(userInfoJsonObj.toString().getBytes("utf-8"));
                                    message.getTextElem().appendElem(entity);
                                    //剩余部分继续处理
                                    content = content.subSequence(
                                            index + bean.getName().length() + 1,
                                            content.length()).toString();
                                }
                            }
                            //追加剩余文字
                            if (content.length() > 0) {
                                V2TIMTextElem textElem = new V2TIMTextElem();
                                textElem.setText(content);
                                message.getTextElem().appendElem(textElem);
                            }
                        }
                    } else {
                        //将非表情的文字作为一个文本元素追加
                        V2TIMTextElem textElem = new V2TIMTextElem();
                        textElem.setText(e.subSequence(last, start).toString());
                        message.getTextElem().appendElem(textElem);
                    }
                }
                //追加表情元素
                final V2TIMFaceElem faceElem = new V2TIMFaceElem();
                // Here a non-numeric span text throws and ends the whole build through the outer
                // catch, rather than falling back to 0.
                faceElem.setIndex(Integer.parseInt(e.subSequence(start, end).toString()));
                message.getTextElem().appendElem(faceElem);
                last = end;
            }
            // Tail after the last span, split into mentions the same way as the pieces between
            // spans; its own try block logs a failure and keeps what was appended.
            if (last < e.length()) {
                try {
                    String content = "";
                    if (list.size() > 0) {
                        content = e.subSequence(last, e.length()).toString();
                        if (!content.contains("@")) {
                            //没有@时，整段文字作为一个文本元素追加
                            V2TIMTextElem textElem = new V2TIMTextElem();
                            textElem.setText(e.subSequence(last, e.length()).toString());
                            message.getTextElem().appendElem(textElem);
                        } else {
                            // The remainder is shortened after each match by the "@" plus the name
                            // length, so later names are searched only after earlier ones.
                            // Example: in " and @Bob!", "@Bob" sits at 5, and cutting at 5+3+1=9
                            // leaves "!".
                            for (AtUserBean bean : byTextOrder(content, list)) {
                                //对每个被@的用户，拆分出@前的文字、@名称和提醒数据
                                String mname = "@" + bean.getName();
                                if (content.contains(mname)) {
                                    int index = content.indexOf(mname);
                                    //@前的文字
                                    V2TIMTextElem textElem = new V2TIMTextElem();
                                    textElem.setText(content.substring(0, index));
                                    message.getTextElem().appendElem(textElem);
                                    //@名称本身
                                    V2TIMTextElem remindElem = new V2TIMTextElem();
                                    remindElem.setText(mname);
                                    message.getTextElem().appendElem(remindElem);
                                    //提醒数据作为自定义元素
                                    JSONObject userInfoJsonObj = new JSONObject();
                                    userInfoJsonObj.put("type", "REMIND");
                                    userInfoJsonObj.put("target", bean.getName());
                                    userInfoJsonObj.put("userid", bean.getId());
                                    V2TIMCustomElem entity = new V2TIMCustomElem();
                                    entity.setData(userInfoJsonObj.toString().getBytes("utf-8"));
                                    message.getTextElem().appendElem(entity);
                                    //剩余部分继续处理
                                    content = content.subSequence(
                                            index + bean.getName().length() + 1,
                                            content.length()).toString();
                                }
                            }
                            //追加剩余文字
                            if (content.length() > 0) {
                                V2TIMTextElem textElem = new V2TIMTextElem();
                                textElem.setText(content);
                                message.getTextElem().appendElem(textElem);
                            }
                        }
                    } else {
                        //将非表情的文字作为一个文本元素追加
                        V2TIMTextElem textElem = new V2TIMTextElem();
                        textElem.setText(e.subSequence(last, e.length()).toString());
                        message.getTextElem().appendElem(textElem);
                    }
                } catch (Exception exx) {
                    Log.e("message", "==" + exx.getMessage());
                }
            }
        } catch (Exception error) {

        }

    }


    /**
     * Appends the face as its decimal index at beginIndex, which callers pass as the current
     * builder length, and covers those digits with the emoji image. Example: index 12 at length 5
     * appends "12" and spans 5..7. The index selects a drawable from the emoji array. An
     * exception, such as an index beyond that array, is logged; if it happens before the append,
     * the face is left out entirely.
     */
    private void appendFace2Text(SpannableStringBuilder ssb, V2TIMFaceElem faceElem, int beginIndex) {
        try {
            int[] emojis = EmojiUtils.INS.getEmojis(MyApplication.getAppContext());
            Bitmap githubViewBit = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), emojis[faceElem.getIndex()]);
            Matrix matrix = new Matrix();
            // An identity Matrix with filtering gives a same-size copy of the decoded bitmap for
            // the span.
            Bitmap bitmap = Bitmap.createBitmap(githubViewBit, 0, 0, githubViewBit.getWidth(), githubViewBit.getHeight(), matrix, true);
            ImageSpanDrawable imageSpan = new ImageSpanDrawable(MyApplication.getAppContext(), bitmap, ImageSpan.ALIGN_BASELINE);
            ssb.append(String.valueOf(faceElem.getIndex()));
            ssb.setSpan(imageSpan, beginIndex, beginIndex + getNumLength(faceElem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * Count of decimal characters in num, used so the span covers exactly the appended digits; a
     * negative number counts its minus sign.
     */
    private static int getNumLength(int num) {
        return String.valueOf(num).length();
    }

    /**
     * Sorts spans in place by their start offset in text. Offsets are non-negative, so subtraction
     * cannot overflow.
     */
    private static void sortByStart(final Spannable text, ImageSpan[] spans) {
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
    }

    private static List<AtUserBean> byTextOrder(final String content, List<AtUserBean> list) {
        List<AtUserBean> sorted = new ArrayList<AtUserBean>(list);
        Collections.sort(sorted, new Comparator<AtUserBean>() {
            @Override
            public int compare(AtUserBean a, AtUserBean b) {
                return content.indexOf("@" + a.getName()) - content.indexOf("@" + b.getName());
            }
        });
        return sorted;
    }


    /**
     * Renders any text- or face-headed message for display. The head's content comes first, then
     * each chained element in order. Custom elements, such as mention data, add nothing, and a
     * message of any other head type yields an empty builder.
     */
    public SpannableStringBuilder getString(V2TIMMessage mes) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (mes.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMTextElem textElem = mes.getTextElem();
            spannableString.append(textElem.getText());
            // The head element links to the rest of the chain; getNextElem returning null marks
            // its end.
            V2TIMElem elem = textElem.getNextElem();
            while (elem != null) {
                if (elem instanceof V2TIMFaceElem) {
                    int beginIndex = spannableString.length();
                    appendFace2Text(spannableString, (V2TIMFaceElem) elem, beginIndex);
                } else if (elem instanceof V2TIMTextElem) {
                    spannableString.append(((V2TIMTextElem) elem).getText());
                }
                elem = elem.getNextElem();
            }
        } else if (mes.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
            V2TIMFaceElem faceElem = mes.getFaceElem();
            // A face head is drawn at offset 0 because the builder is still empty.
            appendFace2Text(spannableString, faceElem, spannableString.length());
            V2TIMElem elem = faceElem.getNextElem();
            while (elem != null) {
                if (elem instanceof V2TIMFaceElem) {
                    int beginIndex = spannableString.length();
                    appendFace2Text(spannableString, (V2TIMFaceElem) elem, beginIndex);
                } else if (elem instanceof V2TIMTextElem) {
                    spannableString.append(((V2TIMTextElem) elem).getText());
                }
                elem = elem.getNextElem();
            }
        }

        return spannableString;
    }


    /**
     * Rebuilds the bubble content on every bind: clearView first, so a reused holder does not keep
     * an old view, then a fresh text view with the rendered message, then showStatus.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, final Context context) {
        clearView(holder);

        CustomFontTextView bubleView = new CustomFontTextView(MyApplication.getAppContext());
        bubleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bubleView.setTextColor(Color.BLACK);
        // Extra spacing of 1 pixel plus a 1.2 line-height multiplier.
        bubleView.setLineSpacing(1f, 1.2f);
        // Links inside the rendered text are handled by the view's callback below.
        bubleView.setLinkText(getString(message));
        bubleView.setCallback(new CustomFontTextView.LinkClickListener() {

            // Leaves the link paint unchanged.
            @Override
            public void updateDrawState(TextPaint p, int id, int start, String url) {
            }

            @Override
            public void onClick(View arg0, int id, int start, String url) {
                //点击链接时在H5页面中打开
                H5Activity.showActivity(context, url, true);
            }
        });

        // The bubble container is sized to wrap its content before the new text view is added.
        RelativeLayout baseBubleView = getBubbleView(holder);
        baseBubleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        baseBubleView.addView(bubleView);
        showStatus(holder);
    }

    /**
     * Nothing is persisted for this message type.
     */
    @Override
    public void save() {
    }

    /**
     * Builds the list-preview text from the wrapped message. The text branch null-checks the head
     * and its text and, like getString, ignores custom elements. Only the face branch reads REMIND
     * data and colours mentions.
     */
    @Override
    public SpannableStringBuilder getSummary() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMTextElem textElem = message.getTextElem();
            if (textElem != null && textElem.getText() != null) {
                spannableString.append(textElem.getText());
            }
            if (textElem != null && textElem.getNextElem() != null) {
                V2TIMElem elem = textElem.getNextElem();
                while (elem != null) {
                    if (elem instanceof V2TIMFaceElem) {
                        int beginIndex = spannableString.length();
                        appendFace2Text(spannableString, (V2TIMFaceElem) elem, beginIndex);
                    } else if (elem instanceof V2TIMTextElem) {
                        spannableString.append(((V2TIMTextElem) elem).getText());
                    }

                    elem = elem.getNextElem();
                }
            }

        } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
            V2TIMFaceElem faceElem = message.getFaceElem();
            // The builder is empty, so the head face is drawn at offset 0.
            appendFace2Text(spannableString, faceElem, spannableString.length());
            V2TIMElem elem = faceElem.getNextElem();
            while (elem != null) {
                if (elem instanceof V2TIMFaceElem) {
                    int beginIndex = spannableString.length();
                    appendFace2Text(spannableString, (V2TIMFaceElem) elem, beginIndex);
                } else if (elem instanceof V2TIMTextElem) {
                    spannableString.append(((V2TIMTextElem) elem).getText());
                } else if (elem instanceof V2TIMCustomElem) {
                    try {
                        // Decodes the custom element's bytes as the JSON written by the mention
                        // constructor; malformed data or a missing key throws and is silently
                        // skipped.
                        JSONObject userJSON = new JSONObject(new String(((V2TIMCustomElem) elem).getData(), "UTF-8"));
                        String type = userJSON.get("type").toString();
                        if (type.equals("REMIND")) {
                            String name = "@" + userJSON.get("target").toString();
                            // Only text appended so far is searched, so a mention is coloured only
                            // if its name came before this custom element in the chain.
                            String remindkey = spannableString.toString();
                            if (remindkey.contains(name)) {
                                // The name is quoted so that names like "Tom(1)" match literally
                                // in the regex.
                                name = Pattern.quote(name);
                                Pattern pattern = Pattern.compile(name);
                                Matcher matcher = pattern.matcher(spannableString);
                                // Colours every match in the builder, not just the first, so a
                                // repeated "@name" is coloured at each place it occurs.
                                while (matcher.find()) {
                                    int beginIndex = matcher.start();
                                    int endIndex = matcher.end();
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1A55A3"));
                                    spannableString.setSpan(colorSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
                // Advancing here, after the type checks, also moves past elements of any other
                // type.
                elem = elem.getNextElem();
            }
        }

        return spannableString;

    }

}
