/*
 * Generic reply envelope whose defaults are state 0, an empty msg and null data.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class BaseResponse<T> {
    public int state = 0;
    public String msg = "";
    public T data = null;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
