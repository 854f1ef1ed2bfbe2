package cn.galvivo.bean.eventbus;

import java.util.Map;

/**
 * Posted when a cell of the mine header's grid is tapped: the item's name, whether it needs a
 * signed-in user, and the route it opens.
 */
public class DealMineGridItemEvent {
    public final String name;
    public final boolean needLogin;
    public final Map<?, ?> route;

    public DealMineGridItemEvent(String name, boolean needLogin, Map<?, ?> route) {
        this.name = name;
        this.needLogin = needLogin;
        this.route = route;
    }
}
