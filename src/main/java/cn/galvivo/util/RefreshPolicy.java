package cn.galvivo.util;

/**
 * Whether a page may reload by itself (MainTopicFragmentNew's autoRefresh). No file holds this
 * class: written from its one caller; a page reloads by itself only while the network is up.
 */
public class RefreshPolicy {

    public static boolean canAutoRefresh() {
        return NetworkUtil.isNetworkAvailable();
    }
}
