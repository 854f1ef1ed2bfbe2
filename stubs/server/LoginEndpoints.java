// Part of the stand-in for the app's backend server, which cannot be had here: the sign-in
// endpoints. The stand-in's router hands each request it gets to handle(); this answers the
// login paths from what it holds (the codes it issued, the users and passwords it keeps) and
// returns null for every other path. handleSignedIn() answers the password change, which acts for
// the user of the request's login token. A verified phone is signed in through the router's
// Sessions, so its token is one the rest of the stand-in knows.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LoginEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final java.util.Set<String> PATHS = new java.util.HashSet<>(java.util.Arrays.asList(
            "/v1/user/phone_verify_code", "/v1/user/verify_phone", "/v1/user/uc_password_verify",
            "/v1/user/uc_password_set", "/v1/user/phone_login"));

    /** The router's users and login tokens. */
    public interface Sessions {
        /** The id of the user with this phone, made (with this name) on first sign-in. */
        int userIdFor(String phone, String name);

        /** A new login token for the user. */
        String newToken(int userId);

        /** The user as the router keeps it (its name, icon, follow counts), as JSON. */
        String userInfo(int userId);
    }

    private final Sessions sessions;

    public LoginEndpoints(Sessions sessions) {
        this.sessions = sessions;
    }

    private static class Account {
        int id;
        String phone;
        String name;
        String passwordHash;
    }

    private final Map<String, String> issuedCodes = new HashMap<>();   // phone -> last code sent
    private final Map<String, String> verifyTokens = new HashMap<>();  // one-time token -> phone
    private final Map<String, Account> accounts = new HashMap<>();     // phone -> account

    /** Keeps a login password for the phone's account as its hash (md5 of phone$password), as setPassword keeps one. */
    public synchronized void keepPassword(String phone, String passwordHash) {
        accountFor(phone).passwordHash = passwordHash;
    }

    /** The code last sent to this phone, as the user would read it in the SMS. */
    public synchronized String lastCodeSentTo(String phone) {
        return issuedCodes.get(phone);
    }

    /**
     * The answer for a path that acts for the signed-in user (me: the user of the request's login
     * token, null when there is none), or null when the path is not one of these.
     */
    public synchronized String handleSignedIn(String path, String body, Integer me) {
        if (!"/v1/user/uc_password_modify".equals(path)) {
            return null;
        }
        try {
            return modifyPassword(me, body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body));
        } catch (JSONException e) {
            return error(400, "请求格式错误");
        }
    }

    /** The answer for a login path, or null when the path is not one of these. */
    public synchronized String handle(String path, String body) {
        if (!PATHS.contains(path)) {
            return null;
        }
        try {
            JSONObject in = body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/v1/user/phone_verify_code":
                    return sendCode(in);
                case "/v1/user/verify_phone":
                    return verifyCode(in);
                case "/v1/user/uc_password_verify":
                    return verifyPassword(in);
                case "/v1/user/uc_password_set":
                    return setPassword(in);
                case "/v1/user/phone_login":
                    return phoneLogin(in);
                default:
                    return null;
            }
        } catch (JSONException e) {
            // Only a sign-in path gets here, with a body that is not JSON.
            return error(400, "请求格式错误");
        }
    }

    private static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Sends (remembers) a 4-digit code. For a sign-in (act login_v4) the action tells the app how the
     * number goes on: 1, its account has a password (sign in by it); 2, its account has signed in
     * before with no password (set one, with this code); 0, a number with no account (sign in by the
     * code, which makes the account). Any other act gets 0.
     */
    private String sendCode(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        if (!isMobile(phone)) {
            return error(401, "手机号码格式错误");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        issuedCodes.put(phone, code);
        Account account = accounts.get(phone);
        int action = account == null || !"login_v4".equals(in.optString("act")) ? 0 : account.passwordHash != null ? 1 : 2;
        JSONObject data = new JSONObject();
        data.put("msg", "");
        data.put("phone_number", phone);
        data.put("action", action);
        return ok(data);
    }

    /** A code is good once, and only for the phone it was sent to. */
    private String verifyCode(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        String code = in.optString("code");
        String issued = issuedCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return error(400, "验证码错误");
        }
        issuedCodes.remove(phone);
        JSONObject data = new JSONObject();
        data.put("token", newVerifyToken(phone));
        return ok(data);
    }

    private String verifyPassword(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        Account account = accounts.get(phone);
        JSONObject data = new JSONObject();
        if (account == null || account.passwordHash == null) {
            data.put("token", "");
            data.put("tip", "该手机号未设置密码");
            data.put("success", false);
        } else if (!account.passwordHash.equalsIgnoreCase(in.optString("password_hash"))) {
            data.put("token", "");
            data.put("tip", "密码错误，请重新输入");
            data.put("success", false);
        } else {
            data.put("token", newVerifyToken(phone));
            data.put("tip", "密码正确");
            data.put("success", true);
        }
        return ok(data);
    }

    /** Setting a password needs the code sent to the phone; the app signs in with it as phone$password. */
    private String setPassword(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        String code = in.optString("code");
        String issued = issuedCodes.get(phone);
        JSONObject data = new JSONObject();
        if (issued == null || !issued.equals(code)) {
            data.put("token", "");
            data.put("tip", "验证码错误");
            data.put("success", false);
            return ok(data);
        }
        issuedCodes.remove(phone);
        Account account = accountFor(phone);
        account.passwordHash = md5(phone + "$" + in.optString("password"));
        data.put("token", newVerifyToken(phone));
        data.put("tip", "密码设置成功");
        data.put("success", true);
        return ok(data);
    }

    /** Changing the password needs the signed-in user's current password; the new one replaces it. */
    private String modifyPassword(Integer me, JSONObject in) throws JSONException {
        if (me == null) {
            return error(401, "请先登录");
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.id == me) account = a;
        }
        JSONObject data = new JSONObject();
        data.put("token", "");
        if (account == null || account.passwordHash == null) {
            data.put("tip", "该账号未设置密码");
            data.put("success", false);
        } else if (!account.passwordHash.equals(md5(account.phone + "$" + in.optString("password_old")))) {
            data.put("tip", "原密码错误，请重新输入");
            data.put("success", false);
        } else {
            account.passwordHash = md5(account.phone + "$" + in.optString("password_new"));
            data.put("tip", "密码修改成功");
            data.put("success", true);
        }
        return ok(data);
    }

    /** Trades a one-time token from code or password verification for a login (atk) and the user. */
    private String phoneLogin(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        String token = in.optString("token");
        if (!phone.equals(verifyTokens.get(token))) {
            return error(403, "登录已失效，请重新验证");
        }
        verifyTokens.remove(token);
        Account account = accountFor(phone);
        String atk = sessions.newToken(account.id);
        JSONObject user = new JSONObject(sessions.userInfo(account.id));  // the user the sign-in keeps (a seed user's own name)
        user.put("id", account.id);
        user.put("phone_number", phone);
        user.put("bind_telephone", phone);
        JSONObject data = new JSONObject();
        data.put("atk", atk);
        data.put("user", user);
        return ok(data);
    }

    private Account accountFor(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            account.phone = phone;
            account.name = "用户" + phone.substring(phone.length() - 4);
            account.id = sessions.userIdFor(phone, account.name);
            accounts.put(phone, account);
        }
        return account;
    }

    private String newVerifyToken(String phone) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        verifyTokens.put(token, phone);
        return token;
    }

    private static String ok(JSONObject data) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("state", 200);
        out.put("msg", "");
        out.put("data", data);
        return out.toString();
    }

    private static String error(int state, String msg) {
        try {
            JSONObject out = new JSONObject();
            out.put("state", state);
            out.put("msg", msg);
            return out.toString();
        } catch (JSONException e) {
            return "{\"state\":" + state + "}";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
