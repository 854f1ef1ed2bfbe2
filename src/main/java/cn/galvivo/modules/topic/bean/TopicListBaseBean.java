/*
 * One topic as shown in a topic list, with its icon, tags, route and vote flag.
 */
package cn.galvivo.modules.topic.bean;

import java.util.List;
import java.util.Map;

public class TopicListBaseBean {

    public String description;
    public int id;
    public String name;
    public int participant_count;
    public int topic_type;
    public String seq;
    public String icon;
    public String icon_url;
    public Map<?, ?> route;
    public List<String> tags;
    //是否可以投票
    public int vote_flg = 0;
}
