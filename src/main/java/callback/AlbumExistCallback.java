package callback;

/**
 * What a group's album notice does once the album is found to exist (GroupAlbumExistEvent).
 */
public interface AlbumExistCallback {
    void onAction();
}
