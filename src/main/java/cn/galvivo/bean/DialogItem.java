package cn.galvivo.bean;

/**
 * One choice of DialogChooseActivity's grid: its picture and its name.
 */
public class DialogItem {
    private int logoResourceId;
    private String name;

    public DialogItem(int logoResourceId, String name) {
        this.logoResourceId = logoResourceId;
        this.name = name;
    }

    public int getLogoResourceId() {
        return logoResourceId;
    }

    public String getName() {
        return name;
    }
}
