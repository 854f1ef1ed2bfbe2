/*
 * Wraps and unwraps encrypted request payloads with keys cut from a hash of a string, reads a udid
 * from the utk request header, and tests whether a request path matches route patterns configured
 * in ServerConfig. Encryption and decryption each derive a 16-character key and pass that same
 * value as both of the last two CryptoUtil arguments. matchesPattern strips the back-server prefix
 * and query, then compares path segments against each configured pattern.
 */
package network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.CryptoUtil;
import app.util2.FileHashUtils;
import app.util2.LogUtils2;
import app.util2.StringUtil;

import config.AppConfig;

import cn.galvivo.utilcode.util.CollectionUtils;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    public static RequestHelper instance;

    public static RequestHelper getInstance() {
        if (instance == null) {
            synchronized (RequestHelper.class) {
                if (instance == null) {
                    instance = new RequestHelper();
                }
            }
        }
        return instance;
    }

    public RequestHelper() {
    }

    /**
     * Empty input gives an empty object, and a body without encrypt comes back parsed but
     * unchanged. On a JSONException, from either the outer or the decrypted JSON, the object as it
     * stood is returned, so a failed decrypt leaves encrypt in place and adds no data.
     */
    public JSONObject decryptBody(String token, String body) {
        JSONObject object = new JSONObject();
        if (!StringUtil.isNotEmpty(body)) return object;

        try {
            object = new JSONObject(body);

            if (object.has("encrypt")) {
                String encrypt = object.getString("encrypt");
                if (!StringUtil.isNotEmpty(encrypt)) return object;

                // Uses the first 16 characters of the token's hash; an empty token, or a hash
                // shorter than 16, gives an empty key.
                String key = deriveKey(token);

                String json = CryptoUtil.decrypt(encrypt, key, key);
                JSONObject decrypt = new JSONObject(json);
                object.put("data", decrypt);
                object.remove("encrypt");
            }
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
        return object;
    }

    /**
     * The plaintext is the token and the key comes from validate; an empty token returns an empty
     * string without calling CryptoUtil.
     */
    public String encryptBody(String token, String validate) {
        if (StringUtil.isEmpty(token)) return "";

        String key = buildKey(validate);

        String encrypt = CryptoUtil.encrypt(token, key, key);
        return encrypt;
    }

    /**
     * Gives the same result as deriveKey for the same input.
     */
    public String buildKey(String utk) {
        if (StringUtil.isNotEmpty(utk)) {
            String md5 = FileHashUtils.hash(utk);
            if (StringUtil.isNotEmpty(md5) && md5.length() >= 16) {
                return md5.substring(0, 16);
            }
        }
        return "";
    }

    public final String deriveKey(String utk) {
        if (StringUtil.isNotEmpty(utk)) {
            String md5 = FileHashUtils.hash(utk);
            if (StringUtil.isNotEmpty(md5) && md5.length() >= 16) {
                return md5.substring(0, 16);
            }
        }
        return "";
    }

    /**
     * Falls back to AppConfig.udid when headers are null, utk is missing or empty, or the utk
     * value is not a JSON object with a string udid.
     */
    public String getUdid(Headers headers) {
        String udid = AppConfig.udid;
        if (headers != null) {
            // 获取utk
            String utk = headers.get("utk");
            // 获取udid
            if (StringUtil.isNotEmpty(utk)) {
                try {
                    JSONObject object = new JSONObject(utk);
                    udid = object.getString("udid");
                } catch (JSONException e) {
                    LogUtils2.logException(e);
                }
            }
        }
        return udid;
    }

    /**
     * 将 url 按照正常情况下进行遍历，不会有这种情况发生，但是遇到("xxx///xx")这种异常情况下，需要
     * 将为空的数据进行过滤掉，才能进行正确的转换
     *
     * @param url 请求 url，例如 user/{userId}/tag/{tagId}
     * @return 是否在列表中包含
     */
    public boolean matchesPattern(String url) {
        // With no configured patterns nothing matches.
        if (TextUtils.isEmpty(url) || CollectionUtils.isEmpty(ServerConfig.INSTANCE.getHostList())) {
            return false;
        }

        if (url.startsWith("http") && url.length() > ServerConfig.INSTANCE.getBackServer().length()) {
            url = url.substring(ServerConfig.INSTANCE.getBackServer().length());
            if (url.contains("?")) {
                int index = url.indexOf("?");
                if (index != -1) {
                    url = url.substring(0, index);
                }
            }
        }

        String[] urlPaths = url.split("/");
        if (urlPaths == null || urlPaths.length == 0) {
            return false;
        }

        List<String> urlPathList = new ArrayList<>(Arrays.asList(urlPaths));
        // Empty segments from leading, trailing or doubled slashes are removed, e.g. /user//7/
        // gives [user, 7]; walking backwards keeps the remaining indices valid.
        for (int i=urlPathList.size()-1;i>=0;i--) {
            if (TextUtils.isEmpty(urlPathList.get(i))) {
                urlPathList.remove(i);
            }
        }

        List<String> rawHostList = new ArrayList<>(ServerConfig.INSTANCE.getHostList());
        for (String hostItem: rawHostList) {

            // Blank entries and the literal text "null" are skipped.
            if (TextUtils.isEmpty(hostItem) || "null".equals(hostItem)) {
                continue;
            }

            String[] hostPaths = hostItem.split("/");
            if (hostPaths == null || hostPaths.length == 0) {
                continue;
            }

            List<String> hostPathList = new ArrayList<>(Arrays.asList(hostPaths));
            for (int j=hostPathList.size()-1;j>=0;j--) {
                if (TextUtils.isEmpty(hostPathList.get(j))) {
                    hostPathList.remove(j);
                }
            }

            // url 与规则配置的长度不一样，此时，直接略过
            if (urlPathList.size() != hostPathList.size()) {
                continue;
            }

            // Segments compare pairwise and case-sensitively: one wrapped in braces matches any
            // value, others must be equal, so user/{userId}/tag/{tagId} matches user/7/tag/3 but
            // not user/7/tags/3. The first fully matching pattern returns true.
            int count = 0;
            for (int i = 0; i < hostPathList.size(); i++) {
                // 当前规则是可以变化的（即{userId}）
                if (hostPathList.get(i).startsWith("{") && hostPathList.get(i).endsWith("}")) {
                    count++;
                } else if (urlPathList.get(i).equals(hostPathList.get(i))) { // url 与规则中对应的结果相同
                    count++;
                } else { // url 与规则中对应的结果不相同，即该规则不匹对
                    break;
                }
            }
            // url 中与规则中长度相同且匹对
            if (count == hostPathList.size()) {
                return true;
            }
        }

        return false;
    }
}
