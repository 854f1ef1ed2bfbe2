package model;

/**
 * The settings ColorvCommonDialog.showFromConfig builds a dialog from (title, message, the two
 * buttons' texts, colours and backgrounds, a content layout, gravity and the split line).
 * Resource values of 0 or less leave the dialog's own.
 */
public class UploadManager {
    public String title;
    public String message;
    public String leftText;
    public String rightText;
    public boolean leftVisible = true;
    public boolean splitVisible = true;
    public int gravity;
    public int contentLayoutRes;
    public int leftTextColor;
    public int rightTextColor;
    public int leftBackground;
    public int rightBackground;
}
