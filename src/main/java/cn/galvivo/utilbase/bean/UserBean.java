package cn.galvivo.utilbase.bean;

/**
 * The signed-in user as the session (app.util2.UserSession) holds it; ServerHandler copies the
 * current User into it.
 */
public class UserBean implements java.io.Serializable {
    public String atk;
    public Integer id;
    public String name;
    public String icon;
    public String icon_url;
    public String open_id;
    public String gender;
}
