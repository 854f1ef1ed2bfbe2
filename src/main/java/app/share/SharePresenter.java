package app.share;

import cn.galvivo.module_share.bean.ShareObject;

/**
 * The part of SharePresenter that the built share code needs: the last object handed to a share,
 * which app.media3.ShareProxy stores and QQShareListener reads back. The rest of the class (share
 * requests, target pickers, storage-permission prompt) waits in
 * src/pending/java/app/share/SharePresenter.2.java.
 */
public class SharePresenter {
    public static ShareObject sharedObject;
}
