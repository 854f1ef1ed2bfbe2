package helper;

/**
 * The KTV room's helper, as KtvHomeActivity holds it (its roomHelper field). No file holds this
 * class: written from that one field; the room reads and calls nothing on it, so it has no
 * members.
 */
public class KtvRoomHelper {
}
