package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** A photo a frame shows: its 1-based index into the scenario's photo slots. */
public class PhotoReference implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;

    public int getIndex() {
        return index;
    }
}
