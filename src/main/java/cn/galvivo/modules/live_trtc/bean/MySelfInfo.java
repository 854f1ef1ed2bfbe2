/*
 * Reads and writes the signed-in user's profile row through UserDao, keyed by the current user id
 * from ServerHandler. The single, eagerly created instance holds no state of its own, so every
 * getter and setter does a fresh DAO lookup. setLoginParam makes sure a User row exists for a
 * login id. The avatar and nickname setters only change an existing row, and the getters fall back
 * to an empty string when no row is found.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;

/**
 * 该类主要用于存储用户的个人信息
 */
public class MySelfInfo {
    private static MySelfInfo ourInstance = new MySelfInfo();

    public static MySelfInfo getInstance() {
        return ourInstance;
    }

    public void setLoginParam(String userId, String userSig) {
        try {
            // A non-numeric userId throws NumberFormatException, which the catch below prints and
            // swallows, so no row is written.
            int uid = Integer.parseInt(userId);
            User u = UserDao.getInstance().findByUserId(uid);
            if (u != null) {
                // An existing row is passed to update as found, with no fields changed here.
                UserDao.getInstance().update(u);
            } else {
                User user = new User();
                // New rows use the parsed id as both the local id and the server id.
                user.setId(uid);
                user.setIdInServer(uid);

                UserDao.getInstance().create(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getId() {
        // The int id from ServerHandler as a string, e.g. 42 becomes "42".
        return ServerHandler.getCurrentUserId() + "";
    }

    public void setAvatar(String avatar) {
        User u = UserDao.getInstance().findByUserId(ServerHandler.getCurrentUserId());
        if (u != null) {
            u.setIcon(avatar);
            UserDao.getInstance().update(u);
        }
    }

    public String getAvatar() {
        final User user = UserDao.getInstance().findByUserId(ServerHandler.getCurrentUserId());
        if (user != null)
            return user.getIcon();
        return "";
    }

    public void setNickName(String nickName) {
        final User user = UserDao.getInstance().findByUserId(ServerHandler.getCurrentUserId());
        if (user != null) {
            user.setName(nickName);
            UserDao.getInstance().update(user);
        }
    }

    public String getNickName() {
        final User user = UserDao.getInstance().findByUserId(ServerHandler.getCurrentUserId());
        if (user != null)
            return user.getName();
        return "";
    }
}
