package cn.galvivo.network.bean;

import app.util2.JsonUtils;

/**
 * Evvivo bundle descriptor whose fields mirror the stored bundle keys.
 */
public class EvvivoConfigBean {
    public String bundle_url;
    public String bundle_version;
    public String bundle_etag;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
