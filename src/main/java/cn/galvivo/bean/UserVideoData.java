package cn.galvivo.bean;

/**
 * One video item on a user's page ("videos") as ServerHandler.parseUserVideo reads it:
 * the feed item fields of QuanDataV5 plus the share/gift restrictions and option.
 */
public class UserVideoData extends QuanDataV5 {
    private Integer restrict_share;
    private Integer restrict_gift;
    private String option;

    public void setRestrict_share(Integer restrict_share) {
        this.restrict_share = restrict_share;
    }

    public void setRestrict_gift(Integer restrict_gift) {
        this.restrict_gift = restrict_gift;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
