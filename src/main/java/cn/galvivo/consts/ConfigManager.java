package cn.galvivo.consts;

/**
 * The older screens' prompt texts by key (e.g. "vote_work_none"), the same texts as
 * PromoteHandler's under the same keys. A key it lacks answers "".
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getText(String key) {
        for (PromoteHandler.PROMOTE_KEY k : PromoteHandler.PROMOTE_KEY.values()) {
            if (k.name().equals(key)) {
                return PromoteHandler.getInstance().getPromote(k);
            }
        }
        return "";
    }

    /** The post bar screens' name for getText. */
    public String getString(String key) {
        return getText(key);
    }
}
