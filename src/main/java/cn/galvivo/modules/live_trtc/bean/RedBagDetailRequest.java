/*
 * Request body with a single code string for red-bag details.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;

public class RedBagDetailRequest implements BaseBean {
    public String code;
}
