// Part of the stand-in for the app's backend server, which cannot be had here: binding a phone to the
// signed-in account (BindPhoneActivity). The code is the one the sign-in endpoints sent
// to the number (POST /v1/user/phone_verify_code), read through the router's lastCodeSentTo.
// - POST /v1/user/bind_phone {phone, code, act, ...}: signed out 401; a code good once, only for the
//   number it went to (400 else); a number bound to another user 401001; else the number is kept as the
//   user's "phone" (what /check/need_bind_phone, /v1/user/bonusinfo and the chat read) and answers {phone}.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class BindPhoneEndpoints {
    private final Map<Integer, JsonObject> users;
    private final Function<String, String> codeSentTo;
    /** phone -> the code a binding already used */
    private final Map<String, String> usedCodes = new HashMap<>();

    public BindPhoneEndpoints(Map<Integer, JsonObject> users, Function<String, String> codeSentTo) {
        this.users = users;
        this.codeSentTo = codeSentTo;
    }

    /** The phone kept on the user, or null. */
    public synchronized String phoneOf(int user) {
        JsonObject u = users.get(user);
        return u != null && u.has("phone") && !u.get("phone").isJsonNull() ? u.get("phone").getAsString() : null;
    }

    /**
     * A user who signed in by WeChat or QQ has no phone; the stand-in signs in by phone only, so a test
     * starts from a phone user whose phone is dropped here.
     */
    public synchronized void forgetPhone(int user) {
        JsonObject u = users.get(user);
        if (u != null) u.remove("phone");
    }

    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        if (!"/v1/user/bind_phone".equals(path)) return null;
        if (me == null) return error(401, "请先登录");
        String phone = p.getOrDefault("phone", "");
        String code = p.getOrDefault("code", "");
        String sent = phone.isEmpty() ? null : codeSentTo.apply(phone);
        if (sent == null || !sent.equals(code) || code.equals(usedCodes.get(phone))) return error(400, "验证码错误");
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            if (e.getKey() != me.intValue() && phone.equals(phoneOf(e.getKey()))) return error(401001, "该手机号已绑定其他账号");
        }
        usedCodes.put(phone, code);
        users.get(me).addProperty("phone", phone);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
