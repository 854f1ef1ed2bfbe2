package callback;

/**
 * An action handed to the album-exists check (the newer chat's CustomMessage passes its jump as one
 * to GroupAlbumExistEvent).
 */
public interface ActionCallback extends AlbumExistCallback {
}
