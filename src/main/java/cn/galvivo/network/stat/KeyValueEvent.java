package cn.galvivo.network.stat;

/**
 * One named value of an analytics event: StatUtil.trackKeyValueEvent puts each pair into the
 * event's data (a pair with no key is left out).
 */
public class KeyValueEvent {

    public final String key;
    public final Object value;

    public KeyValueEvent(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
