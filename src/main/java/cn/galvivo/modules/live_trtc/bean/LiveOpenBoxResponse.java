/*
 * Response holding a status plus a description and URL to forward to.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;

public class LiveOpenBoxResponse implements BaseBean {
    public int status;
    public String forward_desc;
    public String forward_url;
}
