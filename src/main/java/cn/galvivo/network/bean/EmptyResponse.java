/*
 * Reply carrying only messages and an optional dialog; LiveDialogBean is a non-static inner class,
 * so each instance is bound to an enclosing EmptyResponse.
 */
package cn.galvivo.network.bean;

import java.util.Map;

import app.util2.JsonUtils;

public class EmptyResponse {
    public String error_msg;
    public String msg;
    public LiveDialogBean dialog;

    public class LiveDialogBean {
        public String type;
        public String title;
        public String content;
        public String icon;
        public String button;
        public Map<?, ?> route;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
