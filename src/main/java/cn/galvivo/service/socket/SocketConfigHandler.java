package cn.galvivo.service.socket;

import org.json.JSONObject;

import cn.galvivo.util.MyPreference;

/**
 * The socket's timing settings (seconds, counts). The server can change them with a "config"
 * request; the values are kept in MyPreference so that the next start uses them.
 */
public class SocketConfigHandler {

    /** Seconds between idle checks. */
    public static int HEARTBEAT_INTERVAL = 30;
    /** Idle checks without inbound traffic after which the client is closed (and reconnects). */
    public static int MAX_IDLE_COUNT = 3;
    /** Seconds the handshake may take. */
    public static int CONNECT_TIMEOUT = 10;
    /** Seconds before the first reconnect, and after an open connection drops. */
    public static int INITIAL_RECONNECT_DELAY = 5;
    /** The reconnect delay stops growing once it reaches this (seconds). */
    public static int MAX_RECONNECT_DELAY = 60;
    /** Seconds added to the reconnect delay after each attempt. */
    public static int RECONNECT_STEP = 5;

    // server keys; each value is also the preference key (prefixed)
    static final String KEY_HEARTBEAT_INTERVAL = "heartbeat_interval";
    static final String KEY_MAX_IDLE_COUNT = "max_idle_count";
    static final String KEY_CONNECT_TIMEOUT = "connect_timeout";
    static final String KEY_INITIAL_RECONNECT_DELAY = "initial_reconnect_delay";
    static final String KEY_MAX_RECONNECT_DELAY = "max_reconnect_delay";
    static final String KEY_RECONNECT_STEP = "reconnect_step";

    private static final String PREF_PREFIX = "socket_";

    /** Reads the stored values; a value never stored keeps its default. */
    public static void load() {
        HEARTBEAT_INTERVAL = read(KEY_HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
        MAX_IDLE_COUNT = read(KEY_MAX_IDLE_COUNT, MAX_IDLE_COUNT);
        CONNECT_TIMEOUT = read(KEY_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
        INITIAL_RECONNECT_DELAY = read(KEY_INITIAL_RECONNECT_DELAY, INITIAL_RECONNECT_DELAY);
        MAX_RECONNECT_DELAY = read(KEY_MAX_RECONNECT_DELAY, MAX_RECONNECT_DELAY);
        RECONNECT_STEP = read(KEY_RECONNECT_STEP, RECONNECT_STEP);
    }

    /**
     * Takes the values the server sends and stores them. Missing keys, non-numbers and values
     * below 1 (a zero interval or step would spin) leave the current value. The heartbeat timer
     * keeps the interval it was scheduled with until the service is created again.
     */
    public static void applyConfig(JSONObject data) {
        HEARTBEAT_INTERVAL = apply(data, KEY_HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
        MAX_IDLE_COUNT = apply(data, KEY_MAX_IDLE_COUNT, MAX_IDLE_COUNT);
        CONNECT_TIMEOUT = apply(data, KEY_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
        INITIAL_RECONNECT_DELAY = apply(data, KEY_INITIAL_RECONNECT_DELAY, INITIAL_RECONNECT_DELAY);
        MAX_RECONNECT_DELAY = apply(data, KEY_MAX_RECONNECT_DELAY, MAX_RECONNECT_DELAY);
        RECONNECT_STEP = apply(data, KEY_RECONNECT_STEP, RECONNECT_STEP);
    }

    private static int read(String key, int current) {
        return MyPreference.INSTANCE.getAttributeInt(PREF_PREFIX + key, current);
    }

    private static int apply(JSONObject data, String key, int current) {
        int value = data.optInt(key, 0);
        if (value < 1) {
            return current;
        }
        MyPreference.INSTANCE.setAttributeInt(PREF_PREFIX + key, value);
        return value;
    }
}
