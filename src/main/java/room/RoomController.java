package room;

/**
 * The room controller KtvHomeActivity holds (its roomController field). No file holds this class:
 * written from that one field; the room reads and calls nothing on it, so it has no members.
 */
public class RoomController {
}
