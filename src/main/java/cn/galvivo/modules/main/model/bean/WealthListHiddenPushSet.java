package cn.galvivo.modules.main.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The wealth list hiding settings sent back whole (body of /v2/user/push_wealth_setting): each
 * switch's key and push, 1 on.
 */
public class WealthListHiddenPushSet {
    public List<PushMessage> message = new ArrayList<>();

    public static class PushMessage {
        public String key;
        public int push;
    }
}
