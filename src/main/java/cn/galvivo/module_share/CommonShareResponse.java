/*
 * Share sheet data with two lists: platform entries and extra actions, both extending
 * RequestShareBody with a title and icon URL. Actions may also carry a route map and a dialog that
 * has a title, content and left and right button labels.
 */
package cn.galvivo.module_share;

import cn.galvivo.modules.main.model.bean.RequestShareBody;

import java.util.List;
import java.util.Map;

public class CommonShareResponse {

    public List<CommonShareItem> share_list;
    public List<CommonShareAction> action_list;

    public static class CommonShareItem extends RequestShareBody {
        public String title;//分享的平台的标题
        public String icon_url;//分享的平台的图标url
    }

    public static class CommonShareAction extends RequestShareBody {

        public String icon_url;
        public String title;
        public Map<?, ?> route;
        public DialogInfo dialog;
    }

    public static class DialogInfo {
        public String title;
        public String content;
        public String leftBtn;
        public String rightBtn;
    }

}
