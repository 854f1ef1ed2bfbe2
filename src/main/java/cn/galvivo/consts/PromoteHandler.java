package cn.galvivo.consts;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;

/**
 * The prompt lines that empty lists and search boxes show, by key (PROMOTE_KEY). Only the keys
 * the built screens ask for are here.
 */
public class PromoteHandler {

    public enum PROMOTE_KEY {
        /** A work with no comments yet. */
        comment_none
    }

    private static final PromoteHandler INSTANCE = new PromoteHandler();

    public static PromoteHandler getInstance() {
        return INSTANCE;
    }

    public String getPromote(PROMOTE_KEY key) {
        switch (key) {
            case comment_none:
                return MyApplication.getResString(R.string.promote_comment_none);
            default:
                return "";
        }
    }
}
