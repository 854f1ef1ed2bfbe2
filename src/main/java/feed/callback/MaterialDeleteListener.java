package feed.callback;

/**
 * Told when the materials picked on the upload list (MaterialUploadListFragment) were deleted.
 */
public interface MaterialDeleteListener {
    void deleteSuccess();
}
