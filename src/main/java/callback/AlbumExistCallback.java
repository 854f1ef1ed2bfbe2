package callback;

/**
 * What a group's album notice does once the album is found to exist (GroupAlbumExistEvent). No file
 * holds this class; written from its callers.
 */
public interface AlbumExistCallback {
    void onAction();
}
