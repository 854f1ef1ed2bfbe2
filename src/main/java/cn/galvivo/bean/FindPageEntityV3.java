package cn.galvivo.bean;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the find tab as the server lists it (its "items"): the header sections and the feed
 * items in the server's order. Each getter picks its part out of that list; a section the page
 * does not hold is null.
 */
@JsonAdapter(cn.galvivo.net.retrofit.FindDataAdapter.class)
public class FindPageEntityV3 {

    private List<NewFindBean> data = new ArrayList<>();

    public void setData(List<NewFindBean> data) {
        this.data = data;
    }

    /** The content and video items, in order. */
    public List<NewFindBean> getFeedData() {
        List<NewFindBean> feed = new ArrayList<>();
        for (NewFindBean bean : data) {
            if (bean instanceof FindContentBean || bean instanceof FindVideoBean) {
                feed.add(bean);
            }
        }
        return feed;
    }

    public FindBannerBeanV3 getBannerData() {
        return first(FindBannerBeanV3.class);
    }

    public FindIconBean getIconData() {
        return first(FindIconBean.class);
    }

    public FindSchoolBean getSchoolData() {
        return first(FindSchoolBean.class);
    }

    public FindTopicBeanV3 getTopicBean() {
        return first(FindTopicBeanV3.class);
    }

    public FindGroupBeanV3 getGroupData() {
        return first(FindGroupBeanV3.class);
    }

    public FindWonderfulActivityBean getWonderfulActivityData() {
        return first(FindWonderfulActivityBean.class);
    }

    /** The "my_groups" section: the groups the user is in. */
    public FindGroupBeanV3 getMyGroupData() {
        return groups("my_groups");
    }

    /** The "hot_groups" section. */
    public FindGroupBeanV3 getHotGroupData() {
        return groups("hot_groups");
    }

    private FindGroupBeanV3 groups(String type) {
        for (NewFindBean bean : data) {
            if (bean instanceof FindGroupBeanV3 && type.equals(bean.getType())) {
                return (FindGroupBeanV3) bean;
            }
        }
        return null;
    }

    private <T extends NewFindBean> T first(Class<T> type) {
        for (NewFindBean bean : data) {
            if (type.isInstance(bean)) {
                return type.cast(bean);
            }
        }
        return null;
    }
}
