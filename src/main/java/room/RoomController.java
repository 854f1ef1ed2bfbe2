package room;

/**
 * The room controller KtvHomeActivity holds (its roomController field).
 */
public class RoomController {
}
