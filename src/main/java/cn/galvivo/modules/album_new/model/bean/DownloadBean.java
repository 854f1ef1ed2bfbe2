/*
 * Progress state for one download, matched to its view by key, with progress as a percentage and a
 * success flag.
 */
package cn.galvivo.modules.album_new.model.bean;

public class DownloadBean {

    /**
     * The key that identifies which download an update belongs to.
     */
    public String key;

    public int downloadProgress; // 0 ~ 100 %

    public boolean downloadSuccess;
    /**
     * @deprecated 请使用key作为匹配来判断更新哪个ViewHolder
     */
    @Deprecated
    public int position;

    @Override
    public String toString() {
        return "DownLoadBean{" +
                "downloadProgress=" + downloadProgress +
                ", downloadSuccess=" + downloadSuccess +
                ", position=" + position +
                ", key='" + key + '\'' +
                '}';
    }
}
