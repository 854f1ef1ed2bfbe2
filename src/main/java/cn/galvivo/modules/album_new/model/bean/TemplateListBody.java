package cn.galvivo.modules.album_new.model.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Minimal copy (net, for ServerHandler.parseVideo's "template_info"): only the template entry's
 * fields that ServerHandler sets. The first-commit file waits in src/pending and replaces it.
 */
public class TemplateListBody {

    public static class TemplateItem implements Serializable {
        public int template_id;
        public String name;
        public String logo_url;
        public String tag_path;
        public String tag_url;
        public String title;
        public String content;
        public String audio_name;
        public transient JSONObject route;
    }
}
