package cn.galvivo.bean;

import popup.PopItem;

/** A row of a ReportDialog: the key the listener is told and the shown text. */
public class DialogListItem extends PopItem {
    public DialogListItem(String key, String name) {
        super(key, name);
    }
}
