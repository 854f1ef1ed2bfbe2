package helper;

/**
 * The KTV room's seat helper, as KtvHomeActivity holds it (its seatHelper field).
 */
public class SeatHelper {
}
