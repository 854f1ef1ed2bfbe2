package cn.galvivo.modules.main.model.bean;

/** What GroupGiftDialog sends to give a bag gift in a group: the gift, its receiver, the group, how many. */
public class GroupSendBagGiftBean {
    public String gift_id;
    public String receiver_id;
    public String group_id;
    public int count;

    public GroupSendBagGiftBean(String giftId, String receiverId, String groupId, int count) {
        this.gift_id = giftId;
        this.receiver_id = receiverId;
        this.group_id = groupId;
        this.count = count;
    }
}
