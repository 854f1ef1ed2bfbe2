/*
 * Serializable event carrying a message and lists of chosen user, group and post ids. The
 * constructor sets only the message.
 */
package cn.galvivo.module_share;

import java.io.Serializable;
import java.util.List;

public class SelectGroupOrUserPostEvent implements Serializable {
    public String msg;
    public List<String> userIds;
    public List<String> groupIds;
    public List<String> postIds;

    public SelectGroupOrUserPostEvent(String msg) {
        this.msg = msg;
    }
}
