package sync;

import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;

/**
 * What the home tab starts once the user is signed in (at its first view and on each LoginEvent):
 * the signed-in user the app keeps is written to the preferences its pages read.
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
    }
}
