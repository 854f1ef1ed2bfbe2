package cn.galvivo.bean.eventbus;

/**
 * Posted after a sign-in that a screen asked for: the screen named lastPage resumes the action
 * it was doing when it sent the user to log in.
 */
public class LoginSuccessNextAction {
    public String msg;
    public String lastPage;
    public String action;

    public LoginSuccessNextAction(String msg, String lastPage, String action) {
        this.msg = msg;
        this.lastPage = lastPage;
        this.action = action;
    }
}
