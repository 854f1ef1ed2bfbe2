package cn.galvivo.bean;

import java.util.List;

/** A same-city feed page with its works read into their kinds (LocationContentFeed, LocationVideoFeed). */
public class LocationFeedEntity {
    public List<NewFindBean> data;
    public List<ProvinceBean> provinceBeanList;
    public String province_name;
    public long seq;
    public int num;
}
