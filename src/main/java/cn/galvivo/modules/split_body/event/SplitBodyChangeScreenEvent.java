/*
 * Event that carries an integer size type when the screen size changes.
 */
package cn.galvivo.modules.split_body.event;

public class SplitBodyChangeScreenEvent {

    public int sizeType;

    public SplitBodyChangeScreenEvent(int sizeType) {
        this.sizeType = sizeType;
    }
}
