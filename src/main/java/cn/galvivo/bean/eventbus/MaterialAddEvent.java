package cn.galvivo.bean.eventbus;

import cn.galvivo.server.bean.film.parent.Conf;

/**
 * Posted when a downloaded material has been added to the library (MaterialDownloadTask);
 * MaterialActivity adds its conf to the selection.
 */
public class MaterialAddEvent {
    public final String msg;
    public final Conf conf;

    public MaterialAddEvent(String msg, Conf conf) {
        this.msg = msg;
        this.conf = conf;
    }
}
