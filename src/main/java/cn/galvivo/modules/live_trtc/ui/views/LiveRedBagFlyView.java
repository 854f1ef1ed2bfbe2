/*
 * Renders a single-line red-packet announcement as styled text. setInfo builds the text from the
 * message's sender name, gift name and count, colors parts of it, and sizes the view to the text.
 * A click on a super-gift banner can open the room named in the message. setRoomInfo supplies the
 * current room and the super-gift flag that the click handler reads, so it must be called before a
 * click is expected to act.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveRedBagFlyView extends AppCompatTextView {
    public String logTag = "LiveRedBagFlyView";
    public IMGiftMsg giftMsg;

    /**
     * Returns the width computed by the last setInfo call that produced text; it is 0 before any
     * such call.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public int viewWidth;
    public boolean superGift;
    public String currentRoomId;

    public LiveRedBagFlyView(Context context) {
        super(context);
        // The listener is attached in the only constructor, so every instance reacts to taps.
        setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (superGift) {
                    LogUtil.logWithTag(LiveRedBagFlyView.this.logTag, "LiveRedBagFlyView,this.setOnClickListener,imSuperGiftMsg=$imSuperGiftMsg");
                    if (null != giftMsg) {
                        // The jump happens only when the message allows it and names a room. The
                        // room id must parse as an int, or Integer.parseInt throws.
                        if (giftMsg.jump && ValidationUtils.isStringNotEmpty(giftMsg.room_id)) {

                            // A null currentRoomId never equals the message's room, so in that
                            // case the room is always opened. The current room itself is never
                            // reopened.
                            if (!giftMsg.room_id.equals(currentRoomId)) {
                                //启动新的房间
                                new LiveOptionHandler(context).startLiveFlagged(
                                        Integer.parseInt(giftMsg.room_id), true);
                            }
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setRoomInfo(String roomId, boolean superGift) {
        currentRoomId = roomId;
        this.superGift = superGift;
    }

    public void setInfo(IMGiftMsg giftMsg) {
        setTextColor(Color.parseColor("#EBEBEB"));
        setTextSize(13f);
        setSingleLine();
        this.giftMsg = giftMsg;

        //设置默认值
        setPadding(AppUtil.dp2px(45), AppUtil.dp2px(16), 0, 0);

        if (null != giftMsg && null != giftMsg.u) {
            // The sender name is followed by a space, and String.format renders a null name as the
            // word null.
            String textHead = String.format("%s ", giftMsg.u.getName());
            String textCenter = giftMsg.name;
            String textFoot = "x" + giftMsg.c;
            // For a count below 2 the "x" suffix is dropped and the padding changes to 35 dp left
            // and 20 dp top. A count of 3 gives the suffix "x3".
            if (giftMsg.c < 2) {
                //1的时候不显示
                setPadding(AppUtil.dp2px(35), AppUtil.dp2px(20), 0, 0);
                textFoot = "";
            }

            // After String.format, textHead is never null, so in practice only the gift name
            // decides whether any text is set.
            if (null != textHead && null != textCenter) {
                String text = textHead + "发了一个" + textCenter + "，点击开抢" + textFoot;
                SpannableString spannableString = new SpannableString(text);
                //头
                ForegroundColorSpan fcsHead = new ForegroundColorSpan(Color.parseColor("#FFFD00"));
                spannableString.setSpan(fcsHead, 0, textHead.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //中
                ForegroundColorSpan fcsCenter = new ForegroundColorSpan(Color.parseColor("#FFFD00"));
                // The +4 skips the four-character connector placed after the name. For the name
                // "Ann", the head "Ann " has length 4, so the gift name is colored from index 8.
                spannableString.setSpan(fcsCenter,
                        textHead.length() + 4, textHead.length() + 4 + textCenter.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 脚
                RelativeSizeSpan spanSize = new RelativeSizeSpan(1.35f);
                // The suffix is measured back from the end of the string, so with "x3" only the
                // last two characters are enlarged by 1.35 and colored.
                spannableString.setSpan(spanSize, spannableString.length() - (textFoot.length()),
                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fcsFoot = new ForegroundColorSpan(Color.parseColor("#FFFD00"));
                spannableString.setSpan(fcsFoot, spannableString.length() - textFoot.length(), spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Paint paint = getPaint();
                // The width is measured on the plain string with the base paint, so the 1.35
                // suffix enlargement is not counted. The 85 dp added on top covers the padding and
                // the surrounding space.
                viewWidth = (int) paint.measureText(spannableString.toString()) + AppUtil.dp2px(85);
                // These layout params are typed for a LinearLayout parent; the height wraps the
                // content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(params);
                setGravity(Gravity.CENTER_HORIZONTAL);
                setText(spannableString);
            }
        }
    }

}
