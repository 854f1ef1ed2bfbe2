package cn.galvivo.util;

/**
 * Whether a page may reload by itself (MainTopicFragmentNew's autoRefresh): only while the network
 * is up.
 */
public class RefreshPolicy {

    public static boolean canAutoRefresh() {
        return NetworkUtil.isNetworkAvailable();
    }
}
