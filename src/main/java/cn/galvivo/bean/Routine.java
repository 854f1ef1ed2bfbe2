/*
 * Holds one routine as a serializable value object filled through setters and read through
 * getters, with no checks, conversion or copying in between. Start and end times stay as text;
 * because their pattern is fixed width and zero padded, comparing two such strings with compareTo
 * orders them the same way as the times they name.
 */
package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.ormlite.model.User;

/**
 * A post bar's routine (an event its members join): theme, times as "yyyy-MM-dd HH:mm" texts,
 * place, description, contact phone, creator, members and message count, and whether the
 * signed-in user joined.
 */
public class Routine implements Serializable {
    private Integer id;
    private Integer postId;
    private String theme;
    private String startTime;
    private String endTime;
    private String address;
    private String desc;
    private String phone;
    /**
     * The creation date is plain text as well, with no format fixed by this class.
     */
    private String createDate;
    private User creator;
    private List<User> member;
    /**
     * A count held apart from member; neither setter updates the other, so the two can disagree.
     */
    private Integer memberSize;
    private Integer messageSize;
    /**
     * Boxed Boolean, so null means unset; unboxing it straight into a boolean throws
     * NullPointerException.
     */
    private Boolean followed;
    private String seq;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getPostId() { return postId; }
    public void setPostId(Integer postId) { this.postId = postId; }
    public String getTheme() { return theme; }
    public void setTheme(String theme) { this.theme = theme; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public User getCreator() { return creator; }
    public void setCreator(User creator) { this.creator = creator; }
    public List<User> getMember() { return member; }
    /**
     * Stores the caller's list, not a copy; later edits to that list change this routine's members
     * too.
     */
    public void setMember(List<User> member) { this.member = member; }
    public Integer getMemberSize() { return memberSize; }
    public void setMemberSize(Integer memberSize) { this.memberSize = memberSize; }
    public Integer getMessageSize() { return messageSize; }
    public void setMessageSize(Integer messageSize) { this.messageSize = messageSize; }
    public Boolean getFollowed() { return followed; }
    public void setFollowed(Boolean followed) { this.followed = followed; }
    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
}
