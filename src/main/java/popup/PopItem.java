package popup;

/**
 * One row of a PopDialog: key identifies the choice to the click listener, name is the shown
 * text in textColor; textStyle is a Typeface style (0 normal, 1 bold). iconRes 0 means no icon,
 * a null description hides the second line.
 */
public class PopItem {
    private final String key;
    private final String name;
    private int textColor;
    private final int textStyle;
    private int iconRes = 0;
    private String description = null;
    /** Picked at first (the report screens' first operation item). */
    public boolean selected;
    /** How many new things the row has (ActionMenuPopup shows a dot when there are any). */
    public int badgeCount;

    /** A row in the dialogs' plain dark text (#333333). */
    public PopItem(String key, String name) {
        this(key, name, 0xFF333333);
    }

    public PopItem(String key, String name, int textColor) {
        this(key, name, textColor, 0);
    }

    public PopItem(String key, String name, int textColor, int textStyle) {
        this.key = key;
        this.name = name;
        this.textColor = textColor;
        this.textStyle = textStyle;
    }

    /** A row with an icon before its name (a comment's apply actions). */
    public PopItem(String key, int iconRes, String name) {
        this(key, name);
        this.iconRes = iconRes;
    }

    /** A row with an icon and a second line under its name. */
    public PopItem(String key, int iconRes, String name, String description) {
        this(key, iconRes, name);
        this.description = description;
    }

    /** The name the half-page web view's menu reads the key under. */
    public String getId() {
        return getKey();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getDescription() {
        return description;
    }

    // WorkMenuController's draft menu colours its delete row
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
