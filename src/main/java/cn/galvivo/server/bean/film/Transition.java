/*
 * Plain holder for one transition's settings. It is serializable through Conf, CommonRefer and
 * ResourceFile, so it also carries a material's id, name, version, path, etag and logo. Setters
 * store values without checks, so type and scenarioOrder accept any int and the frames and layers
 * stay null until set.
 */
package cn.galvivo.server.bean.film;

import cn.galvivo.server.bean.film.parent.Conf;

/**
 * A transition between two scenarios. Its type and order index the renderer's
 * Transation.TransType (TransOverlay, TransInTurn) and TransOrder (TransNextDown, TransNextAbove);
 * the last/next frames place the two scenarios' pictures over the transition's frames.
 */
public class Transition extends Conf {
    private static final long serialVersionUID = 1L;

    /**
     * Values of type; the renderer reads type against these, so 0 means overlay and 1 means in
     * turn.
     */
    public static final int TransOverlay = 0;
    public static final int TransInTurn = 1;
    /**
     * A value of scenarioOrder, not of type: it equals TransInTurn only by number, so compare each
     * field only with its own constants.
     */
    public static final int TransNextAbove = 1;

    private int type;
    private int scenarioOrder;
    /**
     * Counts for the outgoing (last) and incoming (next) scenario, kept apart from the VideoFrame
     * layouts below; both read 0 when never set.
     */
    private int lastFrameCount;
    private int nextFrameCount;
    /**
     * Each holds the photo positions from VideoFrame.getPositions; the list is stored by reference
     * and is null until set.
     */
    private VideoFrame lastFrame;
    private VideoFrame nextFrame;
    private ConfBack back;
    private ConfFront front;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScenarioOrder() {
        return scenarioOrder;
    }

    public void setScenarioOrder(int scenarioOrder) {
        this.scenarioOrder = scenarioOrder;
    }

    public int getLastFrameCount() {
        return lastFrameCount;
    }

    public void setLastFrameCount(int lastFrameCount) {
        this.lastFrameCount = lastFrameCount;
    }

    public int getNextFrameCount() {
        return nextFrameCount;
    }

    public void setNextFrameCount(int nextFrameCount) {
        this.nextFrameCount = nextFrameCount;
    }

    public VideoFrame getLastFrame() {
        return lastFrame;
    }

    public void setLastFrame(VideoFrame lastFrame) {
        this.lastFrame = lastFrame;
    }

    public VideoFrame getNextFrame() {
        return nextFrame;
    }

    public void setNextFrame(VideoFrame nextFrame) {
        this.nextFrame = nextFrame;
    }

    public ConfBack getBack() {
        return back;
    }

    public void setBack(ConfBack back) {
        this.back = back;
    }

    public ConfFront getFront() {
        return front;
    }

    public void setFront(ConfFront front) {
        this.front = front;
    }
}
