package utils;

import cn.galvivo.util.MyPreference;

/**
 * Keeps the id of the last bug report filed (the ticket id the server answered).
 */
public class JiraIdHelper {
    public static final String KEY_JIRA_ID = "jira_id";

    public static void saveJiraId(String jiraId) {
        MyPreference.INSTANCE.setAttributeString(KEY_JIRA_ID, jiraId);
    }
}
