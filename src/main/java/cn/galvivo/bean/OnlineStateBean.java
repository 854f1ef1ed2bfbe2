package cn.galvivo.bean;

import java.util.ArrayList;

/**
 * The online state of one's uploaded works (POST /v2/video/delete_status), as the drafts page's
 * published tab reads it: per work id whether the server deleted it and where its cloud copy is
 * stored.
 */
public class OnlineStateBean {
    public ArrayList<StateData> status_arr;

    public static class StateData {
        public String video_id;
        public boolean is_deleted;
        public String storage;
    }
}
