/*
 * Generic callback that turns an org.json JSONObject into a value of type T.
 */
package cn.galvivo.network.interfaces;

import org.json.JSONObject;

public interface ParseInterface<T> {
    T parse(JSONObject jsonResp);
}
