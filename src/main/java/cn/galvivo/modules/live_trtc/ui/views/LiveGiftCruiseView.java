/*
 * Renders one gift broadcast as a single line of styled text. The wording depends on whether the
 * gift was sent in the current room and whether the message allows jumping. setInfo builds the
 * text with colour and size spans, measures it to fix the view's width, and stores the message. A
 * later click uses that message and currentRoomId to start another room, but only while
 * clickEnable is true.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveGiftCruiseView extends AppCompatTextView {
    public String TAG = "LiveGiftCruiseView";
    public IMGiftMsg imGiftMsg;
    /**
     * Compared as a string with the message's room_id. It decides the wording in setInfo and stops
     * a jump into the room that is already open.
     */
    public String currentRoomId;
    public int viewWidth;

    /**
     * Controls only the room jump; the analytics call in the click listener runs either way.
     */
    public boolean clickEnable;

    public LiveGiftCruiseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGiftCruiseView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickEnable) {
                    LogUtil.log(TAG,"LiveGiftCruiseView,this.setOnClickListener,imSuperGiftMsg=$imSuperGiftMsg");
                    // Jumps only for a message marked jump whose room_id is non-empty and differs
                    // from currentRoomId. Integer.parseInt throws on a non-numeric room_id.
                    if (imGiftMsg != null  && imGiftMsg.jump && ValidationUtils.isStringNotEmpty(imGiftMsg.room_id )&& !imGiftMsg.room_id.equals(String.valueOf(currentRoomId))) {
                        LiveOptionHandler liveOptionHandler = new LiveOptionHandler(context);
                        liveOptionHandler.startLiveFlagged(Integer.parseInt(imGiftMsg.room_id), true);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setInfo(IMGiftMsg imGiftMsg) {
        // Style and padding are applied and the message is stored before the null checks, so they
        // take effect even when the method returns without setting any text.
        this.setTextColor(Color.parseColor("#f55a45"));
        this.setTextSize(15);
        this.setSingleLine();
        this.imGiftMsg = imGiftMsg;
        this.setPadding(AppUtil.dp2px(65), AppUtil.dp2px(26), 0, 0);
        if (imGiftMsg == null || imGiftMsg.u == null || imGiftMsg.tu == null) {
            return;
        }
        String firstText = imGiftMsg.u.getName();
        String secondText = imGiftMsg.tu.getName();
        String giftName = " " + imGiftMsg.name;
        // A count of 2 or more becomes a suffix such as x3. Otherwise a single space keeps the
        // combo suffix one character long for the span arithmetic.
        String combo = imGiftMsg.c >= 2 ? "x" + imGiftMsg.c : " ";
        if (firstText == null || secondText == null) {
            return;
        }
        SpannableString spannableStringForm64 = null;
        // Span offsets count the characters of the fixed phrases: 13 for the in-room phrase with
        // its spaces, 4 for the send phrase, and 14 for the invitation. For example, sender Amy,
        // receiver Bo and gift Rose with count 3 in the second branch give Amy 送给 Bo Rosex3. That
        // text gets colour spans at [3,7) and [9,14) and the enlarged combo at [14,16).
        if (String.valueOf(currentRoomId).equals(imGiftMsg.room_id)) {
            spannableStringForm64 = new SpannableString(firstText + " 在本房间内送给主播一个 " + giftName + combo);
            spannableStringForm64.setSpan(new ForegroundColorSpan(Color.parseColor("#996962")), firstText.length(), firstText.length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringForm64.setSpan(new RelativeSizeSpan(1.3f), firstText.length() + 13 + giftName.length(), firstText.length() + 13 + giftName.length() + combo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!imGiftMsg.jump) {
            spannableStringForm64 = new SpannableString(firstText + " 送给 " + secondText + giftName + combo);
            spannableStringForm64.setSpan(new ForegroundColorSpan(Color.parseColor("#996962")), firstText.length(), firstText.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringForm64.setSpan(new ForegroundColorSpan(Color.parseColor("#996962")), firstText.length() + 4 + secondText.length(), firstText.length() + 4 + secondText.length() + giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringForm64.setSpan(new RelativeSizeSpan(1.3f), firstText.length() + 4 + secondText.length() + giftName.length(), firstText.length() + 4 + secondText.length() + giftName.length() + combo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The invitation sits between the gift name and the combo, so the combo span is
            // shifted by its 14 characters.
            spannableStringForm64 = new SpannableString(firstText + " 送给 " + secondText + giftName + ",点击进入房间开启钻石宝箱！" + combo);
            spannableStringForm64.setSpan(new ForegroundColorSpan(Color.parseColor("#996962")), firstText.length(), firstText.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringForm64.setSpan(new ForegroundColorSpan(Color.parseColor("#996962")), firstText.length() + 4 + secondText.length(), firstText.length() + 4 + secondText.length() + giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringForm64.setSpan(new RelativeSizeSpan(1.3f), firstText.length() + 4 + secondText.length() + giftName.length() + 14, firstText.length() + 4 + secondText.length() + giftName.length() + 14 + combo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Paint paint = this.getPaint();
        // The width is the plain string measured with the view's paint plus a fixed 280 dp. It is
        // kept for getViewWidth and set as LinearLayout layout params.
        viewWidth = AppUtil.dp2px(280) + (int) paint.measureText(spannableStringForm64.toString());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setText(spannableStringForm64);
        return;
    }

}
