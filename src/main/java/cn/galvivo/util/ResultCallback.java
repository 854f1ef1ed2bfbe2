/*
 * A two-outcome callback carrying untyped payloads; SimpleResultCallback adds no methods.
 */
package cn.galvivo.util;

/**
 *
 * 统一接口回调
 */
public interface ResultCallback {

    void onSuccess(Object data);

    void onError(Object errData);

    interface SimpleResultCallback extends ResultCallback {

    }
}
