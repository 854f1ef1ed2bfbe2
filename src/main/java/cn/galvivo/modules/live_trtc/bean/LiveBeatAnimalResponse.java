/*
 * Response for a beat-animal action: a status, gain text and diamond amount, a list of lucky
 * entries each with a user and luckMan value, and an untyped route map.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;

import java.util.List;
import java.util.Map;

public class LiveBeatAnimalResponse implements BaseBean {
    public int status;
    public String gain_desc_live;
    public String gain_diamond;
    public List<AnimalItem> lucky_list;
    public Map<?, ?> route;

    public static class AnimalItem implements BaseBean {
        public String diamodsCout;//钻石数
        public String timestamp;//时间
        public int luckMan;
        public LiveUserInfo user;
    }
}
