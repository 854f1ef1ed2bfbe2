/*
 * Request body carrying a single string id.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;

public class LiveBeatAnimalRequest implements BaseBean {
    public String id;
}
