package feed.callback;

/**
 * Told when the materials picked on the upload list (MaterialUploadListFragment) were deleted. No
 * file holds this type: written from its caller, with the one member it calls.
 */
public interface MaterialDeleteListener {
    void deleteSuccess();
}
