/*
 * Serializable tree entry that adds a child count and expanded and leaf flags to the id, name and
 * answer etag it stores through the setters inherited from ItemBase.
 */
package cn.galvivo.bean.help;

import java.io.Serializable;

public class Item extends ItemBase implements Serializable {
    private int child;// 子节点数
    /**
     * Both flags are set independently; nothing here ties leaf to a child count of zero.
     */
    private boolean expand, leaf;

    public Item(String name, int child, boolean expand, String id, String answerEtag, boolean leaf) {
        setId(id);
        setName(name);
        setAnswerEtag(answerEtag);
        this.child = child;
        this.expand = expand;
        this.leaf = leaf;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

}
