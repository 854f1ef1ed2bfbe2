package helper;

/**
 * The KTV room's helper, as KtvHomeActivity holds it (its roomHelper field).
 */
public class KtvRoomHelper {
}
