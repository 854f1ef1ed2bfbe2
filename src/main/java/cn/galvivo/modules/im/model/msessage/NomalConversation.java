package cn.galvivo.modules.im.model.msessage;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.im.chat.RedpackCache;

import cn.galvivo.modules.im.model.bean.Conversation;
import cn.galvivo.modules.im.model.bean.RedpackBean;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * 会话类
 */
public class NomalConversation extends Conversation {
    public static final String OLD_PHOTO_OFFICE = "6671";
    private static final String TAG = "NomalConversation--";
    public V2TIMConversation conversation;

    private Message lastMessage;
    // Set from a custom last message's data (its title and description)
    private String lastMsgDataTitle;
    private String lastMsgDataDesc;
    private String officeTipDesc;
    private String officeTipTitle;

    public NomalConversation(V2TIMConversation conversation) {
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify = conversation.getConversationID();
        this.name = conversation.getShowName();
        this.receiveOpt = conversation.getRecvOpt();
        this.iconUrl = conversation.getFaceUrl();
    }


    @Override
    public int getAvatar() {
        if (type != (int) V2TIMConversation.V2TIM_C2C) {
            return 0;
        }
        return R.drawable.bg_default_image_circle;
    }

    @Override
    public SpannableStringBuilder getLastMessageSummary() {
        if (lastMessage == null) {
            return new SpannableStringBuilder("");
        }
        if (lastMessage.getMessage().getGroupID() != null) {
            V2TIMMessage v2TIMMessage = lastMessage.getMessage();
            String name = "";
            if (v2TIMMessage.getNameCard() != null) {
                name = v2TIMMessage.getNameCard();
            }
            if (name.equals("")) {
                if (v2TIMMessage.getNickName() != null) {
                    name = v2TIMMessage.getNickName();
                }
            }
            if (name.equals("")) {
                name = v2TIMMessage.getSender();
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":");
            spannableStringBuilder.append(lastMessage.getSummary());
            return spannableStringBuilder;
        }
        return lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        if (this.lastMessage == null) {
            return 0;
        }
        return this.lastMessage.getMessage().getTimestamp();
    }

    public int getType() {
        if (this.conversation != null) {
            return this.conversation.getType();
        }
        return 0;
    }

    @Override
    public long getUnreadNum() {
        if (conversation == null) {
            return 0;
        }
        return conversation.getUnreadCount();
    }

    /**
     * 处理未读文字显示
     */
    @Override
    public void setUnreadText(TextView textView, Conversation conversation, Map<String, String> identityMap) {
        if (this.lastMessage == null || this.lastMessage.getMessage() == null) {
            return;
        }
        if (this.lastMessage.getMessage().getGroupID() == null) {
            return;
        }
        V2TIMMessage v2TIMMessage = this.lastMessage.getMessage();
        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMElem v2TIMElem = v2TIMMessage.getTextElem();
            if (v2TIMElem != null) {
                V2TIMElem v2TIMElem1 = v2TIMElem.getNextElem();
                while (v2TIMElem1 != null) {
                    if (v2TIMElem1 instanceof V2TIMCustomElem) {
                        V2TIMCustomElem v2TIMCustomElem = (V2TIMCustomElem) v2TIMElem1;
                        this.dealCustomMessage(v2TIMCustomElem, v2TIMMessage, textView, conversation, identityMap);
                    }
                    v2TIMElem1 = v2TIMElem1.getNextElem();
                }

            }
        } else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
            V2TIMElem v2TIMElem = v2TIMMessage.getFaceElem();
            if (v2TIMElem != null) {
                V2TIMElem v2TIMElem1 = v2TIMElem.getNextElem();
                while (v2TIMElem1 != null) {
                    if (v2TIMElem1 instanceof V2TIMCustomElem) {
                        V2TIMCustomElem v2TIMCustomElem = (V2TIMCustomElem) v2TIMElem1;
                        this.dealCustomMessage(v2TIMCustomElem, v2TIMMessage, textView, conversation, identityMap);
                    }
                    v2TIMElem1 = v2TIMElem1.getNextElem();
                }

            }

        }
    }

    /**
     * 解析自定义消息
     */
    private void dealCustomMessage(V2TIMCustomElem v2TIMCustomElem, V2TIMMessage v2TIMMessage, TextView textView, Conversation conversation, Map<String, String> identityMap) {
        try {
            JSONObject jsonObject = new JSONObject(new String(v2TIMCustomElem.getData(), "UTF-8"));
            if (jsonObject.toString().contains("userAction")) {
                int userAction = jsonObject.getInt("userAction");
                if (userAction == 102) {
                    JSONObject contentJsonObject = jsonObject.optJSONObject("content");
                    if (contentJsonObject != null) {
                        JSONObject dataJsonObject = contentJsonObject.optJSONObject("data");
                        if (dataJsonObject.toString().contains("type")) {
                            String type = dataJsonObject.getString("type");
                            if (type.equals("group_act")) {
                                if (!textView.getText().equals("有人@你") && !textView.getText().equals("@新群组")) {
                                    textView.setText("@新活动");
                                    textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
                                    textView.setBackground(textView.getContext().getResources().getDrawable(R.drawable.bg_conversation_tag));
                                    identityMap.put(conversation.identify, "@新活动");
                                }
                            }
                        }
                    }
                } else if (userAction == 115) {
                    JSONObject contentJsonObject = jsonObject.optJSONObject("content");
                    if (contentJsonObject != null) {
                        JSONObject dataJsonObject = contentJsonObject.optJSONObject("data");
                        if (dataJsonObject.toString().contains("kind")) {
                            String kind = dataJsonObject.getString("kind");

                            if (kind.equals("join")) {
                                if (!textView.getText().equals("@新活动") && !textView.getText().equals("有人@你") && !textView.getText().equals("@新群组")) {
                                    textView.setText("@新人进群");
                                    textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
                                    textView.setBackground(textView.getContext().getResources().getDrawable(R.drawable.bg_conversation_tag));
                                    identityMap.put(conversation.identify, "@新人进群");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理红包逻辑，判断这条消息是不是红包，如果是红包，显示红包前后缀
     */
    private void setRedpackText(TextView textView) {
        try {
            String groupId = this.lastMessage.getMessage().getGroupID();
            if (groupId != null) {
                RedpackCache instance = RedpackCache.INSTANCE;
                if (ValidationUtils.isCollectionNotEmpty(instance.getRedpacks())) {
                    int index = groupId.lastIndexOf("_") + 1;
                    if (index < groupId.length()) {
                        String id = groupId.substring(index);
                        for (RedpackBean.RedpackChildBean redpackChildBean : instance.getRedpacks()) {
                            if (id.equals(String.valueOf(redpackChildBean.getId()))) {
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                int length = 0;
                                if (ValidationUtils.isStringNotEmpty(redpackChildBean.getPrefix())) {
                                    builder.append(redpackChildBean.getPrefix());
                                    length = redpackChildBean.getPrefix().length();
                                }
                                if (ValidationUtils.isStringNotEmpty(redpackChildBean.getSuffix())) {
                                    builder.append(redpackChildBean.getSuffix());
                                }
                                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(builder);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void readAllMessage() {

    }

    @Override
    public void setLastMessageSummary(TextView textView) {
        if (textView == null) {
            return;
        }
        if (lastMessage == null || lastMessage.getMessage() == null) {
            textView.setText(new SpannableStringBuilder(""));
            return;
        }
        if (this.lastMessage.message.getGroupID() == null) {
            try {
                textView.setText(this.lastMessage.getSummary());
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            V2TIMMessage v2TIMMessage = this.lastMessage.getMessage();
            String name = "";
            if (v2TIMMessage.getNameCard() != null) {
                name = v2TIMMessage.getNameCard();
            } else if (v2TIMMessage.getNickName() != null) {
                name = v2TIMMessage.getNickName();
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":");
            spannableStringBuilder.append(this.lastMessage.getSummary());
            textView.setText(spannableStringBuilder);
            setRedpackText(textView);
        }

    }

    @Override
    public void setRevokeMessage(TextView textView) {
        if (textView == null) {
            return;
        }
        if (this.lastMessage == null) {
            textView.setText(new SpannableStringBuilder(""));
            return;
        }
        int revokeStatus = this.lastMessage.getMessage().getStatus();
        if (revokeStatus == 6) {
            if (this.lastMessage.getMessage().isSelf()) {
                textView.setText("您撤回了一条消息");
            } else {
                V2TIMMessage v2TIMMessage = this.lastMessage.getMessage();
                if (v2TIMMessage == null) {
                    return;
                }
                textView.setText(new SpannableStringBuilder(v2TIMMessage.getNickName()).append("撤回了一条消息"));
            }
        }
    }

    /**
     * 设置最近这条消息是什么，这里不处理红包
     *
     * @param lastMessage 消息
     */
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
        if (lastMessage != null) {
            if (!TextUtils.isEmpty(lastMessage.message.getNickName())) {
                this.lastMsgContent = new SpannableStringBuilder(lastMessage.message.getNickName() + ":").append(lastMessage.getSummary()).toString();
            } else {
                if (lastMessage.getSummary() != null) {
                    this.lastMsgContent = lastMessage.getSummary().toString();
                }
            }
            if (lastMessage.getMessage() != null) {
                if (OLD_PHOTO_OFFICE.equals(lastMessage.getMessage().getSender())) {
                    if (lastMessage.getMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                        return;
                    }
                    V2TIMCustomElem v2TimCustomElem = lastMessage.message.getCustomElem();
                    try {
                        String data = new String(v2TimCustomElem.getData(), "UTF-8");
                        JSONObject jsonObject = new JSONObject(data);
                        int userAction = OrmliteUtils.getInteger(jsonObject, "userAction");

                        switch (userAction) {
                            case 107:
                                JSONObject jsonArray = jsonObject.optJSONObject("content");
                                if (jsonArray == null) {
                                    return;
                                }
                                JSONObject jsonData = jsonArray.optJSONObject("data");
                                if (jsonData != null) {
                                    lastMsgDataTitle = jsonData.optString("title");
                                    lastMsgDataDesc = jsonData.optString("desc");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
            }
        }
    }

    public void setLastMessageOnTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        try {
            textView.setText(lastMessage.getSummary());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 设置最新一条消息，这里有红包逻辑
     */
    @Override
    public void setLastMessage(TextView textView) {
        if (textView == null) {
            return;
        }
        if (lastMessage == null || lastMessage.getMessage() == null) {
            textView.setText(new SpannableStringBuilder(""));
            return;
        }
        if (this.lastMessage.getMessage().getGroupID() == null) {
            try {

                textView.setText(this.lastMessage.getSummary());

            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            V2TIMMessage v2TIMMessage = this.lastMessage.getMessage();
            String name = "";
            if (this.lastMessage.message.getGroupID() != null) {
                if (ValidationUtils.isStringNotEmpty(v2TIMMessage.getNameCard())) {
                    name = v2TIMMessage.getNameCard();
                } else if (v2TIMMessage.getNickName() != null) {
                    name = v2TIMMessage.getNickName();
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":");
                spannableStringBuilder.append(this.lastMessage.getSummary());
                textView.setText(spannableStringBuilder);
            }
            setRedpackText(textView);
        }
    }
}
