/*
 * Reports, by seat position, when a mic seat becomes occupied or empty.
 */
package live.ktv.listener;

public interface SeatListener {
    //当麦位有人时
    void onSeatOccupied(int position);
    //当麦位空时
    void onSeatVacated(int position);
}
