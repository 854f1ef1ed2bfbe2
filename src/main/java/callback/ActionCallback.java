package callback;

/**
 * An action handed to the album-exists check (the newer chat's CustomMessage passes its jump as one
 * to GroupAlbumExistEvent). No file holds this class; written from its caller.
 */
public interface ActionCallback extends AlbumExistCallback {
}
