package cn.galvivo.bean.help;

/**
 * What a help tree's node (Item) keeps besides its place in the tree: its id, its name and the etag
 * of its answer.
 */
public class ItemBase {
    private String id;
    private String name;
    private String answerEtag;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAnswerEtag(String answerEtag) {
        this.answerEtag = answerEtag;
    }
}
