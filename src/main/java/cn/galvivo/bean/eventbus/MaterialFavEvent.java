package cn.galvivo.bean.eventbus;

/**
 * Posted when a material is collected or uncollected (MaterialAdapter's preview), so the material
 * lists reload. No file holds this class: written from its callers, which post "".
 */
public class MaterialFavEvent {
    public final String msg;

    public MaterialFavEvent(String msg) {
        this.msg = msg;
    }
}
