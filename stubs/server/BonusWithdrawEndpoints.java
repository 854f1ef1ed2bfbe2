// Part of the stand-in for the app's backend server, which cannot be had here: the bonus withdrawal.
// Kept per user in memory; a withdrawal is recorded for review and nothing is paid.
// - GET /v1/user/bonusinfo: the user's cash (0.00 until gifts to the user earn it, which only a test's
//   own call, creditBonus, stands for here), the
//   real-name state (2 once the real-name check took the user's name, else 0; the texts from seed
//   "withdraw_bonus"), the bound phone, the bound bank card and its opening bank, whether a
//   withdrawal waits for review. Signed out (every path): 401 {error_msg}.
// - POST /v1/user/add/bank_card {name, phone}: the holder must be the real-named user (500001) and
//   the bank must hold a card for that name and phone (seed "bank_holders", the bank's records;
//   500002 else); kept as the card being bound, answers {bank_name}. 403 before the real-name check.
// - GET /v1/user/phone/check/{phone}: the phone must be the one the bank holds for the card being
//   bound (500001; 404 when no card is being bound); sends a 4-digit code to it.
// - GET /v1/user/re_bank_card: to unbind the bound card, sends a code to its phone (404 {error_msg}
//   when none is bound).
// - GET /v1/phone/check/{phone}/{code}?type=0|1: a code good once, for the phone it went to (403
//   {error_msg} else); type 0 binds the card being bound, 1 unbinds the bound one (and its bank).
// - POST /v1/user/set_bank_deposit {deposit}: the bound card's opening bank (403 with no card).
// - GET /v1/user/withdraw_bonus: 401001 with no phone, 403 before the real-name check, a card and
//   its opening bank, 401003 with no cash, 401004 while one waits for review; else the withdrawal
//   is recorded (withdrawals()) and waits for review.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BonusWithdrawEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PHONE_CHECK = Pattern.compile("/v1/user/phone/check/(\\d+)");
    private static final Pattern CODE_CHECK = Pattern.compile("/v1/phone/check/(\\d+)/(\\w+)");

    private final Map<Integer, JsonObject> users;
    private final Live_common_Endpoints realNames;
    private final JsonObject seed;
    /** user id -> {name, phone, bank_name} of the card being bound */
    private final Map<Integer, JsonObject> pendingCards = new HashMap<>();
    /** user id -> {name, phone, bank_name, deposit} of the bound card */
    private final Map<Integer, JsonObject> cards = new HashMap<>();
    /** phone -> the last code sent to it */
    private final Map<String, String> codes = new HashMap<>();
    /** the withdrawals asked for: {user_id, cash, state} */
    private final List<JsonObject> withdrawals = new ArrayList<>();
    /** user id -> the cash the user earned, in yuan */
    private final Map<Integer, String> bonus = new HashMap<>();

    public BonusWithdrawEndpoints(Map<Integer, JsonObject> users, Live_common_Endpoints realNames, JsonObject seed) {
        this.users = users;
        this.realNames = realNames;
        this.seed = seed;
    }

    /** The code last sent to this phone, as the user would read it in the SMS. */
    public synchronized String lastCodeSentTo(String phone) {
        return codes.get(phone);
    }

    /** A test's own call: the cash (yuan, e.g. "35.80") the gifts to the user earned. */
    public synchronized void creditBonus(int user, String yuan) {
        bonus.put(user, yuan);
    }

    /** The withdrawals recorded so far (for the tests). */
    public synchronized List<JsonObject> withdrawals() {
        return new ArrayList<>(withdrawals);
    }

    /** The user's bound card, or null. */
    public synchronized JsonObject card(int user) {
        return cards.get(user);
    }

    public synchronized String handle(String path, Map<String, String> params, Integer me) {
        Matcher phoneCheck = PHONE_CHECK.matcher(path);
        Matcher codeCheck = CODE_CHECK.matcher(path);
        boolean mine = path.equals("/v1/user/bonusinfo") || path.equals("/v1/user/add/bank_card")
                || path.equals("/v1/user/re_bank_card") || path.equals("/v1/user/set_bank_deposit")
                || path.equals("/v1/user/withdraw_bonus") || phoneCheck.matches() || codeCheck.matches();
        if (!mine) return null;
        if (me == null) {
            JsonObject data = new JsonObject();
            data.addProperty("error_msg", "请先登录");
            return error(401, "请先登录", data);
        }
        if (path.equals("/v1/user/bonusinfo")) return bonusInfo(me);
        if (path.equals("/v1/user/add/bank_card")) return addCard(me, params);
        if (phoneCheck.matches()) return checkPhone(me, phoneCheck.group(1));
        if (path.equals("/v1/user/re_bank_card")) return unbindCode(me);
        if (codeCheck.matches()) return checkCode(me, codeCheck.group(1), codeCheck.group(2), params.get("type"));
        if (path.equals("/v1/user/set_bank_deposit")) return setDeposit(me, params);
        return withdraw(me);
    }

    private JsonObject texts() {
        return seed.has("withdraw_bonus") ? seed.getAsJsonObject("withdraw_bonus") : new JsonObject();
    }

    private String text(String key) {
        JsonObject t = texts();
        return t.has(key) ? t.get(key).getAsString() : "";
    }

    private String cash(int me) {
        return bonus.getOrDefault(me, "0.00");
    }

    private boolean hasPhone(int me) {
        JsonObject user = users.get(me);
        return user != null && user.has("phone") && !user.get("phone").getAsString().isEmpty();
    }

    private boolean applying(int me) {
        for (JsonObject w : withdrawals) {
            if (w.get("user_id").getAsInt() == me && "reviewing".equals(w.get("state").getAsString())) return true;
        }
        return false;
    }

    private static String masked(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private String bonusInfo(int me) {
        JsonObject o = new JsonObject();
        o.addProperty("desc", text("desc"));
        o.addProperty("available_cash", cash(me));
        o.addProperty("authentication", realNames.realName(me) != null ? 2 : 0);
        o.addProperty("authentication_info", text("authentication_info"));
        o.addProperty("authenticating_info", text("authenticating_info"));
        o.addProperty("authentication_refused_info", text("authentication_refused_info"));
        o.addProperty("bind_phone", hasPhone(me) ? 1 : 0);
        JsonObject card = cards.get(me);
        o.addProperty("id_card", card == null ? "" : card.get("bank_name").getAsString() + " 持卡人 " + card.get("name").getAsString());
        String deposit = card != null && card.has("deposit") ? card.get("deposit").getAsString() : "";
        o.addProperty("id_card_bank", deposit);
        o.addProperty("bank_name", deposit);
        o.addProperty("withdraw_applying", applying(me));
        o.addProperty("record_url", text("record_url"));
        o.addProperty("help_url", text("help_url"));
        o.addProperty("msg_show", "");
        return ok(o);
    }

    private String addCard(int me, Map<String, String> params) {
        String realName = realNames.realName(me);
        if (realName == null) return error(403, "请先完成实名认证", null);
        String name = params.getOrDefault("name", "").trim();
        String phone = params.getOrDefault("phone", "").trim();
        if (!name.equals(realName)) return error(500001, "持卡人与实名信息不一致", null);
        JsonObject holder = null;
        if (seed.has("bank_holders")) {
            for (JsonElement e : seed.getAsJsonArray("bank_holders")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("name").getAsString().equals(name) && h.get("phone").getAsString().equals(phone)) holder = h;
            }
        }
        if (holder == null) return error(500002, "银行卡身份信息校验失败", null);
        JsonObject card = new JsonObject();
        card.addProperty("name", name);
        card.addProperty("phone", phone);
        card.addProperty("bank_name", holder.get("bank_name").getAsString());
        pendingCards.put(me, card);
        JsonObject data = new JsonObject();
        data.addProperty("bank_name", holder.get("bank_name").getAsString());
        return ok(data);
    }

    private JsonObject sendCode(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(phone, code);
        JsonObject data = new JsonObject();
        data.addProperty("phone_number", phone);
        data.addProperty("text_phone_desc", "验证码已发送至手机 " + masked(phone));
        return data;
    }

    private String checkPhone(int me, String phone) {
        JsonObject card = pendingCards.get(me);
        if (card == null) return error(404, "请先填写持卡人信息", null);
        if (!card.get("phone").getAsString().equals(phone)) return error(500001, "手机号与银行预留的不一致", null);
        return ok(sendCode(phone));
    }

    private String unbindCode(int me) {
        JsonObject card = cards.get(me);
        if (card == null) {
            JsonObject data = new JsonObject();
            data.addProperty("error_msg", "未绑定银行卡");
            return error(404, "未绑定银行卡", data);
        }
        return ok(sendCode(card.get("phone").getAsString()));
    }

    private String checkCode(int me, String phone, String code, String type) {
        JsonObject data = new JsonObject();
        if (!code.equals(codes.get(phone))) {
            data.addProperty("error_msg", "验证码错误");
            return error(403, "验证码错误", data);
        }
        if ("1".equals(type)) {
            JsonObject card = cards.get(me);
            if (card == null || !card.get("phone").getAsString().equals(phone)) {
                data.addProperty("error_msg", "未绑定银行卡");
                return error(403, "未绑定银行卡", data);
            }
            codes.remove(phone);
            cards.remove(me);
            data.addProperty("error_msg", "银行卡已解绑");
            return ok(data);
        }
        JsonObject card = pendingCards.get(me);
        if (card == null || !card.get("phone").getAsString().equals(phone)) {
            data.addProperty("error_msg", "请先填写持卡人信息");
            return error(403, "请先填写持卡人信息", data);
        }
        codes.remove(phone);
        pendingCards.remove(me);
        cards.put(me, card);
        data.addProperty("error_msg", "银行卡绑定成功");
        return ok(data);
    }

    private String setDeposit(int me, Map<String, String> params) {
        JsonObject card = cards.get(me);
        if (card == null) return error(403, "请先绑定银行卡", null);
        String deposit = params.getOrDefault("deposit", "").trim();
        if (deposit.isEmpty()) return error(400, "请填写开户行", null);
        card.addProperty("deposit", deposit);
        return ok(new JsonObject());
    }

    private String withdraw(int me) {
        if (!hasPhone(me)) return error(401001, "未绑定手机号", null);
        JsonObject card = cards.get(me);
        if (realNames.realName(me) == null || card == null || !card.has("deposit")) {
            return error(403, "请先完成实名认证并绑定银行卡", null);
        }
        String cash = cash(me);
        if (Double.parseDouble(cash) <= 0) return error(401003, "余额不足", null);
        if (applying(me)) return error(401004, "超过最大提现次数", null);
        JsonObject w = new JsonObject();
        w.addProperty("user_id", me);
        w.addProperty("cash", cash);
        w.addProperty("state", "reviewing");
        withdrawals.add(w);
        JsonObject data = new JsonObject();
        data.addProperty("message", "提现申请已提交，审核通过后5个工作日内到账");
        return ok(data);
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o.toString();
    }
}
