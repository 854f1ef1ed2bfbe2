package cn.galvivo.bean;

import cn.galvivo.ormlite.model.Video;

/**
 * A work entered in a post bar's vote (VoteActivity): the entry's id, the work, its votes and
 * whether the signed-in user voted for it.
 */
public class VoteItem {
    private Integer id;
    private Video owner;
    private Integer voteCount;
    private boolean voted;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Video getOwner() {
        return owner;
    }

    public void setOwner(Video owner) {
        this.owner = owner;
    }

    public Integer getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(Integer voteCount) {
        this.voteCount = voteCount;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }
}
