package cn.galvivo.consts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.util.MyPreference;

/**
 * The scene categories of the materials (the search screen's grid): each with its id, name and logo.
 * They are kept in preferences ("scene_tag_categories") as the server last gave them with the search
 * hot words (ApiHandler.getSearchHotKeys), and read back once per process.
 */
public class TagsScene {
    private static final String KEY = "scene_tag_categories";
    private static TagsScene instance;

    private volatile List<SceneTagCategory> categories = new ArrayList<>();

    public static synchronized TagsScene getInstance() {
        if (instance == null) {
            instance = new TagsScene();
            instance.read(MyPreference.INSTANCE.getAttributeString(KEY, null));
        }
        return instance;
    }

    /** The categories, in the server's order; a screen indexes into this list. */
    public List<SceneTagCategory> getCategories() {
        return categories;
    }

    /**
     * Keeps the categories the server gave (a JSON array of {id, name, logo, logo_etag}). They
     * come as a new list, so a screen showing the old one keeps it until it is opened again.
     */
    public synchronized void setCategories(JSONArray json) {
        MyPreference.INSTANCE.setAttributeString(KEY, json.toString());
        read(json.toString());
    }

    private void read(String json) {
        List<SceneTagCategory> categories = new ArrayList<>();
        if (json == null) {
            this.categories = categories;
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SceneTagCategory category = new SceneTagCategory();
                category.id = o.optInt("id");
                category.name = o.optString("name", null);
                category.logoPath = o.optString("logo", null);
                category.logoEtag = o.optString("logo_etag", null);
                categories.add(category);
            }
        } catch (org.json.JSONException e) {
            categories.clear();
        }
        this.categories = categories;
    }

    public static class SceneTagCategory {
        private int id;
        private String name;
        private String logoPath;
        private String logoEtag;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public String getLogoEtag() {
            return logoEtag;
        }
    }
}
