package cn.galvivo.bean.eventbus;

/**
 * Posted when a material is collected or uncollected (MaterialAdapter's preview), so the material
 * lists reload.
 */
public class MaterialFavEvent {
    public final String msg;

    public MaterialFavEvent(String msg) {
        this.msg = msg;
    }
}
