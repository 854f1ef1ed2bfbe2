package cn.galvivo.utilcode.util;

/**
 * The app-state listener type under the name one of the live room's fragments declares (no file
 * holds this class; written from its callers). It is registered through AppInfoUtil.
 */
public class AppStatusUtil {

    public interface StatusListener extends Utils.OnAppStatusChangedListener {
    }
}
