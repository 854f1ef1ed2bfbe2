package cn.galvivo.ui.activity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The recommendation popups' data (AlbumRecommendActivity, LiveAlbumRecommendDialog): the
 * recommendation (RecommendBean) and a card of it (RecommendObj).
 */
public class RecommendUserActivity {

    /** A recommendation: its kind and info (sent back when it is acted on), its items, its managed-popup id. */
    public static class RecommendBean implements Serializable {
        public String kind;
        public String info;
        public int mng_id;
        /** The items: works (Video) for the album popup, cards (RecommendObj) for the host popup, users (User) for the
         * people popups (raw, as those read it as their adapters' List<User>). */
        public List list;
        /** The people popups' button text and where their button leads (FriendsRecommendDialog, ClipToUserDialog). */
        public String button_text;
        public Map<?, ?> route;

        /** A recommendation as a route's data gives it, its items read as itemType (UnifyJumpHandler's popup routes). */
        public static RecommendBean fromJson(String json, Class<?> itemType) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            RecommendBean bean = gson.fromJson(json, RecommendBean.class);
            if (bean != null && bean.list != null) {
                for (int i = 0; i < bean.list.size(); i++) {
                    bean.list.set(i, gson.fromJson(gson.toJsonTree(bean.list.get(i)), itemType));
                }
            }
            return bean;
        }
    }

    /** One card of a recommendation: picture, title, button text and where the button leads. */
    public static class RecommendObj implements Serializable {
        public String image_url;
        public String title;
        public String button_text;
        public Map<?, ?> route;
    }
}
