package cn.galvivo.consts;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;

/**
 * The prompt lines that empty lists and search boxes show, by key (PROMOTE_KEY).
 */
public class PromoteHandler {

    public enum PROMOTE_KEY {
        /** A work with no comments yet. */
        comment_none,
        /** The search box and empty list of the user and post bar searches. */
        search_user_hint, search_user_none, search_post_hint, search_post_none,
        /** The search box and empty list of the material and video searches. */
        search_material_hint, search_material_none, search_video_hint, search_video_none,
        /** The feedback thread with no messages yet. */
        feed_back_none,
        /** The live hall's followed tab with no followed host live. */
        my_live_none,
        /** A feed or ranking list with no posts. */
        quan_data_none,
        /** A post bar's vote with no works entered. */
        vote_work_none,
        /** The drafts page's list with no works. */
        local_none
    }

    private static final PromoteHandler INSTANCE = new PromoteHandler();

    public static PromoteHandler getInstance() {
        return INSTANCE;
    }

    public String getPromote(PROMOTE_KEY key) {
        switch (key) {
            case my_live_none:
                return MyApplication.getResString(R.string.promote_my_live_none);
            case quan_data_none:
                return MyApplication.getResString(R.string.promote_quan_data_none);
            case comment_none:
                return MyApplication.getResString(R.string.promote_comment_none);
            case search_user_hint:
                return MyApplication.getResString(R.string.promote_search_user_hint);
            case search_user_none:
                return MyApplication.getResString(R.string.promote_search_user_none);
            case search_post_hint:
                return MyApplication.getResString(R.string.promote_search_post_hint);
            case search_post_none:
                return MyApplication.getResString(R.string.promote_search_post_none);
            case search_material_hint:
                return MyApplication.getResString(R.string.promote_search_material_hint);
            case search_material_none:
                return MyApplication.getResString(R.string.promote_search_material_none);
            case search_video_hint:
                return MyApplication.getResString(R.string.promote_search_video_hint);
            case search_video_none:
                return MyApplication.getResString(R.string.promote_search_video_none);
            case local_none:
                return MyApplication.getResString(R.string.promote_local_none);
            case feed_back_none:
                return MyApplication.getResString(R.string.promote_feed_back_none);
            case vote_work_none:
                return MyApplication.getResString(R.string.promote_vote_work_none);
            default:
                return "";
        }
    }
}
