package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** A photo slot of a photo-frame template; its type is the slot's shape. */
public class PfPhoto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;

    public int getType() {
        return type;
    }
}
