package cn.galvivo.server.bean.film;

import cn.galvivo.server.bean.film.parent.Conf;

/** A GPU filter material (type 103); it needs no download check. */
public class GpuFilter extends Conf {
    private static final long serialVersionUID = 1L;
}
