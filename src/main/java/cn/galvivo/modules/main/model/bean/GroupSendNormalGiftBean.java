package cn.galvivo.modules.main.model.bean;

/** What GroupGiftDialog sends to give a normal gift in a group: the gift, its receiver, the group, how many. */
public class GroupSendNormalGiftBean {
    public String gift_id;
    public String receiver_id;
    public String group_id;
    public int count;

    public GroupSendNormalGiftBean(String giftId, String receiverId, String groupId, int count) {
        this.gift_id = giftId;
        this.receiver_id = receiverId;
        this.group_id = groupId;
        this.count = count;
    }
}
