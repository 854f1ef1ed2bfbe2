package cn.galvivo.utils.event;

/**
 * Posted when the share sheet's delete action has removed a work or post: the lists showing it
 * drop the item with this id.
 */
public class CommonShareDeleteEvent {
    public String kind;
    public String id;

    public CommonShareDeleteEvent(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }
}
