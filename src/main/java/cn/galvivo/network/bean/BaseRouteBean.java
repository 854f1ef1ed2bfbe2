/*
 * Carries an untyped route map and prints itself as JSON via JsonUtils.toJson2.
 */
package cn.galvivo.network.bean;

import java.util.Map;

import app.util2.JsonUtils;

public class BaseRouteBean {
    public Map<?, ?> route;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
