package sync;

import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;

/**
 * What the home tab starts once the user is signed in (at its first view and on each LoginEvent):
 * the signed-in user the app keeps is written to the preferences its pages read, and the home strip
 * is asked of the server again (its list holds the signed-in user's 关注; the home tab rebuilds its
 * strip when the list changed, keeping the tab shown).
 */
public class LoginSyncManager {
    private static final LoginSyncManager INSTANCE = new LoginSyncManager();

    public static LoginSyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        User user = ApiHandler.getCurrentUser();
        if (user != null) {
            ServerHandler.syncUserToPreference(user);
        }
        app.config.HomeTabsManager.getInstance().loadHomeTabs();
    }
}
