/*
 * Holds one chat line for a list of ListItem entries. It carries plain text or a system message
 * bean, the sender name, a display type, and optional tags, image and source tag. Getters and
 * setters wrap content, grpSendName and type; the other fields are read and written directly.
 */
package cn.galvivo.modules.live_trtc.bean;

import android.graphics.drawable.Drawable;

import java.util.List;

import businessPresenter.ListItem;

public class ChatEntity implements ListItem {

    public static final int TAG_NONE = 0;
    public static final int TAG_MANAGER = 1;

    /**
     * These TYPE_ values are what type holds. The field starts at TYPE_NORMAL, so an entity built
     * without setType counts as ordinary chat.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NORMAL_SYSTEM = 1;

    public List<String> tags;

    public String imageName;
    public Drawable drawable;

    public boolean isRefresh = false;

    /**
     * 普通文本、系统消息
     */
    public String content;
    /**
     * 用户名
     */
    public String grpSendName;
    /**
     * 聊天类型
     */
    public int type = TYPE_NORMAL;

    /**
     * 系统消息
     */
    public LiveSystemMsgBean systemMsgBean;
    /**
     * 用户颜色
     */
    public String userNameColor;

    public String identity;

    public LiveIM2077SourceTag sourceTag;

    public String getContent() {
        return content;
    }

    /**
     * The sender-name accessors read and write grpSendName, so both names refer to one field.
     */
    public String getSenderName() {
        return grpSendName;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSenderName(String senderName) {
        this.grpSendName = senderName;
    }

    public void setType(int type) {
        this.type = type;
    }

}
