package cn.galvivo.modules.im.model.bean;

/**
 * A group red packet to send (POST /v2/group/{group_id}/redpack/create): the diamonds in all, how
 * many packets, and the greeting (desc) or, for a keyword packet, the keyword.
 */
public class SendRedBagBody {
    public int total;
    public int num;
    public String keyword;
    public String desc;
}
