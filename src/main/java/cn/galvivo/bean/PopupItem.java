package cn.galvivo.bean;

/** One entry of a PopupMenu: the key the click handler switches on, its label and text colour. */
public class PopupItem {
    private final String key;
    private final String text;
    private final Integer color;

    public PopupItem(String key, String text) {
        this(key, text, null);
    }

    public PopupItem(String key, String text, Integer color) {
        this.key = key;
        this.text = text;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    /** ARGB text colour, or null for the menu's default. */
    public Integer getColor() {
        return color;
    }
}
