/*
 * Turns group tip elements from the IM SDK into a one-line centred notice in the chat. getSummary
 * switches on the tip element's numeric type and builds the text from string resources plus member
 * names or user IDs. showMessage hides the bottom containers and puts a small centred TextView
 * holding that summary into the message container. Member labels come from getName, which prefers
 * the group name card and falls back to the nickname. A missing tips element, or a type with no
 * case, gives an empty summary, and save does nothing.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;

import cn.galvivo.R;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.util.ValidationUtils;

import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMMessage;

public class GroupTipMessage extends Message {
    public GroupTipMessage(V2TIMMessage v2TIMMessage) {
        this.message = v2TIMMessage;
    }


    @Override
    public SpannableStringBuilder getSummary() {
        V2TIMGroupTipsElem groupTipsElem = message.getGroupTipsElem();
        // The builder is shared by the case 1 and case 8 branches, and by case 4 when it falls
        // through into case 8.
        StringBuilder tip = new StringBuilder();
        if (groupTipsElem != null) {
            switch (groupTipsElem.getType()) {
                case 1: {
                    if (ValidationUtils.isCollectionNotEmpty(groupTipsElem.getMemberList())) {
                        // Each non-null member adds its name plus a trailing space, so members A
                        // and B give "A B " before the join string is appended.
                        for (int i = 0; i < groupTipsElem.getMemberList().size(); i++) {
                            V2TIMGroupMemberInfo member = groupTipsElem.getMemberList().get(i);
                            if (member != null) {
                                tip.append(getName(groupTipsElem.getMemberList().get(i)));
                                tip.append(" ");
                            }
                        }
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(tip + MyApplication.getAppContext().getString(R.string.chat_tip_join));

                    ForegroundColorSpan blue = new ForegroundColorSpan(Color.parseColor("#3b5f9a"));
                    // The blue span stops one character short of the tip length to leave out the
                    // trailing space. For "A B " (length 4) it covers 0 to 3; with no names both
                    // ends are 0 and the span is empty.
                    builder.setSpan(blue, 0, tip.length() != 0 ? tip.length() - 1 : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan white = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                    // The white span runs from the end of the name list to the end of the builder,
                    // so it colours only the appended join text.
                    builder.setSpan(white, tip.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return builder;
                }
                case 5:
                case 6:
                    return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.chat_tip_admin_change));
                case 7:
                    return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.chat_tip_group_info_change));
                case 4: {
                    if (ValidationUtils.isCollectionNotEmpty(groupTipsElem.getMemberList())) {
                        // Only the first entry of the member list is named, even when the list
                        // holds several members.
                        return new SpannableStringBuilder(getName(groupTipsElem.getMemberList().get(0)) + MyApplication.getAppContext().getString(R.string.chat_tip_kicked));
                    }
                }
                // an empty member list falls through to the change info summary
                case 8: {
                    if (ValidationUtils.isCollectionNotEmpty(groupTipsElem.getMemberChangeInfoList())) {
                        for (int i = 0; i < groupTipsElem.getMemberChangeInfoList().size(); i++) {
                            V2TIMGroupMemberChangeInfo member = groupTipsElem.getMemberChangeInfoList().get(i);
                            // This branch lists raw user IDs from the change info, not name cards
                            // or nicknames, and skips entries whose ID is null.
                            if (member.getUserID() != null) {
                                tip.append(member.getUserID());
                                tip.append(" ");
                            }
                        }
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(tip + MyApplication.getAppContext().getString(R.string.chat_tip_member_info_change));
                    return builder;
                }
                case 3:
                    // Without an operator member, the quit string is shown on its own.
                    if (groupTipsElem.getOpMember() != null) {
                        return new SpannableStringBuilder(getName(groupTipsElem.getOpMember()) + MyApplication.getAppContext().getString(R.string.chat_tip_quit));
                    }
                    return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.chat_tip_quit));

            }
        }
        // Reached when the tips element is null or its type has no case, for example type 2.
        return new SpannableStringBuilder("");
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        // Hide the bottom container and bubble so that the centred tip text is the only thing
        // visible in this row.
        holder.bottomContainer.setVisibility(View.GONE);
        holder.bottomBubble.setVisibility(View.GONE);
        holder.messageContainer.setVisibility(View.VISIBLE);
        // Clear the container first, because the holder may still carry views from a message it
        // showed before.
        holder.messageContainer.removeAllViews();
        TextView textView = new TextView(MyApplication.getAppContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#585b63"));
        textView.setGravity(Gravity.CENTER);
        // setText takes the SpannableStringBuilder directly, so the colour spans from getSummary
        // remain visible.
        textView.setText(getSummary());
        if (message.getGroupTipsElem() != null) {
            switch (message.getGroupTipsElem().getType()) {
                case 1:
                    // Only type 1 tips get the background drawable; other types are shown without
                    // one.
                    textView.setBackgroundResource(R.drawable.bg_group_tip);
            }
        }
        holder.messageContainer.addView(textView);
    }

    private String getName(V2TIMGroupMemberInfo v2TIMGroupMemberInfo) {
        // An empty name card ("") makes the nickname the label; any other name card is used as it
        // is.
        if (v2TIMGroupMemberInfo.getNameCard().equals("")) {
            return v2TIMGroupMemberInfo.getNickName();
        } else {
            return v2TIMGroupMemberInfo.getNameCard();
        }
    }

}
