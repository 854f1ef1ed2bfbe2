package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** The part of a video the user cut: its start and how long it lasts (seconds). */
public class Cut implements Serializable {
    private static final long serialVersionUID = 1L;

    private int startTime;
    private float duringTime;

    public int getStartTime() {
        return startTime;
    }

    public float getDuringTime() {
        return duringTime;
    }
}
