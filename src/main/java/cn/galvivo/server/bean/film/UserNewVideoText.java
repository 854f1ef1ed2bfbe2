package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** The text the user wrote over a video. */
public class UserNewVideoText implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;
}
