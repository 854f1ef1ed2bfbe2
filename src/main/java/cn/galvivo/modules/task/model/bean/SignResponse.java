/*
 * Holds one flat reply of seven fields behind plain getters and setters; continue_days is text, as
 * in DailyTaskResponse.SignInfo, while num is an int.
 */
package cn.galvivo.modules.task.model.bean;

public class SignResponse {
    private String continue_days;
    /**
     * A primitive read through isLuck, so it is false when never set.
     */
    private boolean luck;
    private int num;
    /**
     * sign_msg, desc, kind and title are stored as given and read null when absent.
     */
    private String sign_msg;
    private String desc;
    private String kind;
    private String title;

    public String getContinue_days() {
        return continue_days;
    }

    public String getDesc() {
        return desc;
    }

    public String getKind() {
        return kind;
    }

    public int getNum() {
        return num;
    }

    public String getSign_msg() {
        return sign_msg;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLuck() {
        return luck;
    }

    public void setContinue_days(String continue_days) {
        this.continue_days = continue_days;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLuck(boolean luck) {
        this.luck = luck;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSign_msg(String sign_msg) {
        this.sign_msg = sign_msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
