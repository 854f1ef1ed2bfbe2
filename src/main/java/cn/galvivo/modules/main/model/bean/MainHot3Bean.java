/*
 * Holds a nested tree of mutable data objects: a root with a list of entries, a list of tab
 * descriptors, a selected type string, two int display flags, an activity object and a pop-up
 * object. Each entry (ItemsBean) carries counters, routes, a poster and a TargetBean, and
 * TargetBean in turn holds single values and lists of the smaller nested types declared inside it.
 * The snake_case field names and the one Gson @SerializedName annotation point to the fields
 * doubling as JSON keys when Gson maps the tree. Data enters through that mapping or the setters
 * and leaves through getters or public fields. No method validates, converts or derives a value.
 * The only behaviour beyond accessors is the toString methods and the Parcelable support of
 * PhotoQuickRenderData.
 */
package cn.galvivo.modules.main.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvivo.bean.FindSchoolBean;
import cn.galvivo.bean.MainHotActivityEntity;
import cn.galvivo.bean.User;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ormlite.model.LabelBean;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the tree. Getters hand back the stored references, not copies, so adding to a list
 * returned by getItems or getTabs changes this object. Every reference field is null until
 * something assigns it, and nothing here substitutes an empty list.
 */
public class MainHot3Bean {

    /**
     * Entries are kept in whatever order they were stored. No method in this class sorts them,
     * including by ItemsBean.seq, or removes duplicates.
     */
    private List<ItemsBean> items;
    /**
     * TabsBean also has a type string, but nothing here links selected_type to any tab. A value
     * that matches no tab is stored and returned unchanged.
     */
    private String selected_type;
    /**
     * An int, not a boolean, so a JSON 0 or 1 maps straight in. A field that is never assigned
     * keeps Java's default 0, which reads the same as an explicit 0.
     */
    private int is_show_img_tab;
    /**
     * Same int-flag rule as is_show_img_tab: unset and 0 cannot be told apart from this field
     * alone.
     */
    private int is_show_sub_tab;
    /**
     * Single object of an imported type, stored and returned as is. It is null when absent, so
     * callers must check before dereferencing.
     */
    private MainHotActivityEntity activity;
    private List<TabsBean> tabs;
    /**
     * Public, with no getter or setter, so callers read and assign it directly. Its type is a
     * non-static inner class, so every LivePopBean is bound to some MainHot3Bean instance.
     */
    public LivePopBean live_pop;

    /**
     * Returns the stored reference. Changes made through it affect this root.
     */
    public MainHotActivityEntity getActivity() {
        return activity;
    }

    public int getIs_show_img_tab() {
        return is_show_img_tab;
    }

    public int getIs_show_sub_tab() {
        return is_show_sub_tab;
    }

    /**
     * Returns the live list or null, never an empty substitute. Loops over the result need a null
     * check first.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Returned as stored. Comparisons against tab types are left to callers.
     */
    public String getSelected_type() {
        return selected_type;
    }

    /**
     * Same contract as getItems: the stored list reference or null.
     */
    public List<TabsBean> getTabs() {
        return tabs;
    }

    /**
     * Replaces the reference. The previous object is not copied or merged.
     */
    public void setActivity(MainHotActivityEntity activity) {
        this.activity = activity;
    }

    /**
     * Any int is accepted. No range check limits it to 0 or 1.
     */
    public void setIs_show_img_tab(int is_show_img_tab) {
        this.is_show_img_tab = is_show_img_tab;
    }

    public void setIs_show_sub_tab(int is_show_sub_tab) {
        this.is_show_sub_tab = is_show_sub_tab;
    }

    /**
     * Keeps the caller's list itself, so later edits the caller makes to that list show through
     * getItems.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setSelected_type(String selected_type) {
        this.selected_type = selected_type;
    }

    /**
     * Stores the list reference as given, including null.
     */
    public void setTabs(List<TabsBean> tabs) {
        this.tabs = tabs;
    }

    @Override
    public String toString() {
        // Output comes from JsonUtil.toJson applied to the whole root, so its format depends on
        // JsonUtil and not on the hand-built toString methods of the nested classes below.
        return JsonUtil.toJson(this);
    }

    /**
     * Declared without static, so it is an inner class. Java code can only create one through an
     * existing root, as outer.new LivePopBean(), and each instance keeps a hidden reference to
     * that root.
     */
    public class LivePopBean {

        /**
         * Wildcard map. Values come back typed as Object and must be cast by the reader, and the
         * setter accepts a map of any key and value types. The same holds for every Map<?, ?>
         * route field in this file.
         */
        private Map<?, ?> route;
        /**
         * Free text, stored as given. Nothing trims or limits it.
         */
        private String text;
        /**
         * Refers to the imported cn.galvivo.bean.User. The UserBean types nested in ItemsBean are
         * not in scope here without qualification.
         */
        private User user;

        /**
         * Returns the stored map or null. Nothing here builds a default route.
         */
        public Map<?, ?> getRoute() {
            return route;
        }

        public String getText() {
            return text;
        }

        public User getUser() {
            return user;
        }

        /**
         * Keeps the map reference itself, so changes the caller makes to it later show through
         * getRoute.
         */
        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUser(User user) {
            this.user = user;
        }

        @Override
        public String toString() {
            // route and user are rendered by their own toString methods. text is wrapped in
            // quotes, so a null text prints as text='null' and cannot be told apart from the
            // literal word null.
            return "LivePopBean{" +
                    "route=" + route +
                    ", text='" + text + '\'' +
                    ", user=" + user +
                    '}';
        }
    }

    /**
     * Static nested, so it can be created without a root. One tab: a display name, a type key, a
     * red_notice int, four image URLs, width, height, layout ints and an h5_url, all stored
     * without processing.
     */
    public static class TabsBean {

        /**
         * Display name, stored as given. Nothing here checks that names are unique across tabs.
         */
        private String name;
        /**
         * Matched against the root's selected_type only by callers, if at all.
         */
        private String type;
        /**
         * An int, so it can carry a count or a 0/1 flag. It stays 0 when never assigned.
         */
        private int red_notice;
        /**
         * Four separate image URLs: normal and selected state, each in a regular and a large form.
         * None falls back to another here, so an absent large URL stays null even when the regular
         * one is set.
         */
        private String normal_url;
        private String selected_url;
        private String normal_large_url;
        private String selected_large_url;
        /**
         * width and height are stored as given and both stay 0 when unset. A caller computing
         * width/height must guard against a zero height. For example, 120/0 in int arithmetic
         * throws ArithmeticException.
         */
        private int width;
        private int height;
        /**
         * An int code kept as given. Nothing here maps it to a layout.
         */
        private int layout;
        /**
         * Link string for the tab, kept as given.
         */
        private String h5_url;

        /**
         * The getter is named getH5Url while the setter is setH5_url. Both touch the same h5_url
         * field, and a field-based mapper such as Gson goes by the field name, not by these method
         * names.
         */
        public String getH5Url() {
            return h5_url;
        }

        public int getHeight() {
            return height;
        }

        public int getLayout() {
            return layout;
        }

        public String getName() {
            return name;
        }

        public String getNormal_large_url() {
            return normal_large_url;
        }

        public String getNormal_url() {
            return normal_url;
        }

        /**
         * Returns the raw int. A caller that wants a boolean must compare it, for example
         * red_notice != 0.
         */
        public int getRed_notice() {
            return red_notice;
        }

        public String getSelected_large_url() {
            return selected_large_url;
        }

        public String getSelected_url() {
            return selected_url;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        /**
         * The setter keeps the underscore, unlike its getter getH5Url.
         */
        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNormal_large_url(String normal_large_url) {
            this.normal_large_url = normal_large_url;
        }

        public void setNormal_url(String normal_url) {
            this.normal_url = normal_url;
        }

        public void setRed_notice(int red_notice) {
            this.red_notice = red_notice;
        }

        public void setSelected_large_url(String selected_large_url) {
            this.selected_large_url = selected_large_url;
        }

        public void setSelected_url(String selected_url) {
            this.selected_url = selected_url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            // A hand-built string of the tab fields. Strings are quoted, so a null URL prints as
            // 'null'.
            return "TabsBean{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", red_notice=" + red_notice +
                    ", normal_url='" + normal_url + '\'' +
                    ", selected_url='" + selected_url + '\'' +
                    ", normal_large_url='" + normal_large_url + '\'' +
                    ", selected_large_url='" + selected_large_url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * One entry of the root's list. The counters, int flags and routes describe the entry itself,
     * user is the poster as ItemsBean.UserBean, and target holds the card content as a TargetBean.
     * target_type is a separate string, and nothing in this class checks that it agrees with what
     * target contains.
     */
    public static class ItemsBean {

        /**
         * A plain string kept next to target. Callers that branch on it do so outside this class.
         */
        private String target_type;
        /**
         * The element type is left open. With Gson, untyped JSON objects in such a list come back
         * as map instances and JSON numbers as Double, so readers must cast each element. The same
         * applies to comments and food_coupon_sender.
         */
        private List<?> bean_sender;
        /**
         * The count is an int, while the matching history below is one String, not a list.
         */
        private int bean_count;
        private String bean_history;
        /**
         * A plain stored count. It is not recomputed from the comments list, so the two can
         * differ.
         */
        private int comments_count;
        /**
         * Body text of the entry. It is separate from TargetBean.content, which is its own field.
         */
        private String content;
        /**
         * The field is honour_label but its accessors are getHonourLabel and setHonourLabel. Gson
         * maps by the field name, so the JSON key stays honour_label.
         */
        private LabelBean honour_label;
        private int diamond_count;
        /**
         * An int state kept as given. It is a different field from UserBean.follow_state.
         */
        private int follow_status;
        /**
         * Same count/history split as the bean pair: an int count and a String history.
         */
        private int food_coupon_count;
        private String food_coupon_history;
        private String info;
        private int like_count;
        /**
         * An int, so 0 and an unset value look the same. A caller testing for a liked state has to
         * compare the number.
         */
        private int liked;
        private String option;
        /**
         * Stored only. Nothing here looks it up.
         */
        private int quan_id;
        private String reason;
        /**
         * An int flag, paired with live_route below. Nothing here requires live_route to be
         * non-null when is_on_live is nonzero.
         */
        private int is_on_live;
        private Map<?, ?> live_route;
        private int sent_bean;
        private int sent_coupon;
        /**
         * Kept for callers. The root does not sort items by it.
         */
        private int seq;
        private int share_count;
        /**
         * An int count. It is not tied to the size of any photo list in target.
         */
        private int photo_count;
        /**
         * Kept as text. Nothing here parses or formats it.
         */
        private String time;
        /**
         * Resolves to the nested ItemsBean.UserBean declared below, not to the imported User that
         * LivePopBean uses.
         */
        private UserBean user;
        /**
         * An int id next to the topic string and topic_route. The three are set independently.
         */
        private int topic_id;
        private Map<?, ?> topic_route;
        /**
         * Open element type, like bean_sender. comments_count is a separate number and is not
         * derived from this list's size.
         */
        private List<?> comments;
        /**
         * An int code kept as given.
         */
        private int relationship;
        /**
         * Each route field here is its own Map<?, ?>. An entry can carry route, travel_route,
         * topic_list_route, school_route and the others at once, and nothing in this class chooses
         * between them.
         */
        private Map<?, ?> route;
        private Map<?, ?> travel_route;
        private String topic;
        private Map<?, ?> topic_list_route;
        private String more_title;
        private List<?> food_coupon_sender;
        private String bar_text;
        private String topic_title;
        /**
         * Card content for this entry. It is null when absent, so readers must check it before
         * calling its getters.
         */
        private TargetBean target;
        private String title;
        private Map<?, ?> school_route;
        /**
         * ItemsBean and TargetBean each have their own right_title. Setting one does not change
         * the other.
         */
        private String right_title;

        /**
         * Returns the stored string or null.
         */
        public String getBar_text() {
            return bar_text;
        }

        public int getBean_count() {
            return bean_count;
        }

        public String getBean_history() {
            return bean_history;
        }

        /**
         * Returns the raw list reference, with elements typed only as Object.
         */
        public List<?> getBean_sender() {
            return bean_sender;
        }

        /**
         * Elements need casting, as with bean_sender.
         */
        public List<?> getComments() {
            return comments;
        }

        public int getComments_count() {
            return comments_count;
        }

        public String getContent() {
            return content;
        }

        public int getDiamond_count() {
            return diamond_count;
        }

        public int getFollow_status() {
            return follow_status;
        }

        public int getFood_coupon_count() {
            return food_coupon_count;
        }

        public String getFood_coupon_history() {
            return food_coupon_history;
        }

        public List<?> getFood_coupon_sender() {
            return food_coupon_sender;
        }

        /**
         * camelCase getter over the snake_case honour_label field.
         */
        public LabelBean getHonourLabel() {
            return honour_label;
        }

        public String getInfo() {
            return info;
        }

        public int getIs_on_live() {
            return is_on_live;
        }

        public int getLike_count() {
            return like_count;
        }

        public int getLiked() {
            return liked;
        }

        /**
         * Returns the map or null. It is not filled from route when absent.
         */
        public Map<?, ?> getLive_route() {
            return live_route;
        }

        public String getMore_title() {
            return more_title;
        }

        public String getOption() {
            return option;
        }

        public int getPhoto_count() {
            return photo_count;
        }

        public int getQuan_id() {
            return quan_id;
        }

        public String getReason() {
            return reason;
        }

        public int getRelationship() {
            return relationship;
        }

        public String getRight_title() {
            return right_title;
        }

        /**
         * The entry's own route, distinct from target.getRoute().
         */
        public Map<?, ?> getRoute() {
            return route;
        }

        public Map<?, ?> getSchool_route() {
            return school_route;
        }

        public int getSent_bean() {
            return sent_bean;
        }

        public int getSent_coupon() {
            return sent_coupon;
        }

        public int getSeq() {
            return seq;
        }

        public int getShare_count() {
            return share_count;
        }

        /**
         * May be null. Callers go through it to reach the card data.
         */
        public TargetBean getTarget() {
            return target;
        }

        public String getTarget_type() {
            return target_type;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getTopic() {
            return topic;
        }

        public int getTopic_id() {
            return topic_id;
        }

        public Map<?, ?> getTopic_list_route() {
            return topic_list_route;
        }

        public Map<?, ?> getTopic_route() {
            return topic_route;
        }

        public String getTopic_title() {
            return topic_title;
        }

        public Map<?, ?> getTravel_route() {
            return travel_route;
        }

        /**
         * Returns ItemsBean.UserBean, which has no toString override.
         */
        public UserBean getUser() {
            return user;
        }

        public void setBar_text(String bar_text) {
            this.bar_text = bar_text;
        }

        public void setBean_count(int bean_count) {
            this.bean_count = bean_count;
        }

        public void setBean_history(String bean_history) {
            this.bean_history = bean_history;
        }

        /**
         * Stores the list reference as given.
         */
        public void setBean_sender(List<?> bean_sender) {
            this.bean_sender = bean_sender;
        }

        public void setComments(List<?> comments) {
            this.comments = comments;
        }

        public void setComments_count(int comments_count) {
            this.comments_count = comments_count;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDiamond_count(int diamond_count) {
            this.diamond_count = diamond_count;
        }

        public void setFollow_status(int follow_status) {
            this.follow_status = follow_status;
        }

        public void setFood_coupon_count(int food_coupon_count) {
            this.food_coupon_count = food_coupon_count;
        }

        public void setFood_coupon_history(String food_coupon_history) {
            this.food_coupon_history = food_coupon_history;
        }

        public void setFood_coupon_sender(List<?> food_coupon_sender) {
            this.food_coupon_sender = food_coupon_sender;
        }

        /**
         * Assigns honour_label. The method name differs from the field name but refers to it.
         */
        public void setHonourLabel(LabelBean honour_label) {
            this.honour_label = honour_label;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setIs_on_live(int is_on_live) {
            this.is_on_live = is_on_live;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public void setLive_route(Map<?, ?> live_route) {
            this.live_route = live_route;
        }

        public void setMore_title(String more_title) {
            this.more_title = more_title;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public void setPhoto_count(int photo_count) {
            this.photo_count = photo_count;
        }

        public void setQuan_id(int quan_id) {
            this.quan_id = quan_id;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setRelationship(int relationship) {
            this.relationship = relationship;
        }

        public void setRight_title(String right_title) {
            this.right_title = right_title;
        }

        /**
         * Replaces the map reference. The old map is neither merged nor copied.
         */
        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public void setSchool_route(Map<?, ?> school_route) {
            this.school_route = school_route;
        }

        public void setSent_bean(int sent_bean) {
            this.sent_bean = sent_bean;
        }

        public void setSent_coupon(int sent_coupon) {
            this.sent_coupon = sent_coupon;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public void setShare_count(int share_count) {
            this.share_count = share_count;
        }

        /**
         * Swapping target does not touch target_type, so keep the two consistent when both change.
         */
        public void setTarget(TargetBean target) {
            this.target = target;
        }

        public void setTarget_type(String target_type) {
            this.target_type = target_type;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }

        public void setTopic_list_route(Map<?, ?> topic_list_route) {
            this.topic_list_route = topic_list_route;
        }

        public void setTopic_route(Map<?, ?> topic_route) {
            this.topic_route = topic_route;
        }

        public void setTopic_title(String topic_title) {
            this.topic_title = topic_title;
        }

        public void setTravel_route(Map<?, ?> travel_route) {
            this.travel_route = travel_route;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        @Override
        public String toString() {
            // Calls toString on target and on user, so printing an entry also prints its whole
            // TargetBean tree. UserBean has no toString override, so user appears in Object's
            // default form, class name plus @ and a hex hash.
            return "ItemsBean{" +
                    "target=" + target +
                    ", target_type='" + target_type + '\'' +
                    ", bean_count=" + bean_count +
                    ", bean_history='" + bean_history + '\'' +
                    ", comments_count=" + comments_count +
                    ", diamond_count=" + diamond_count +
                    ", follow_status=" + follow_status +
                    ", food_coupon_count=" + food_coupon_count +
                    ", food_coupon_history='" + food_coupon_history + '\'' +
                    ", info='" + info + '\'' +
                    ", like_count=" + like_count +
                    ", liked=" + liked +
                    ", option='" + option + '\'' +
                    ", quan_id=" + quan_id +
                    ", reason='" + reason + '\'' +
                    ", sent_bean=" + sent_bean +
                    ", sent_coupon=" + sent_coupon +
                    ", seq=" + seq +
                    ", share_count=" + share_count +
                    ", time='" + time + '\'' +
                    ", user=" + user +
                    ", topic='" + topic + '\'' +
                    ", topic_id=" + topic_id +
                    ", topic_route=" + topic_route +
                    ", bean_sender=" + bean_sender +
                    ", comments=" + comments +
                    ", food_coupon_sender=" + food_coupon_sender +
                    ", relationship=" + relationship +
                    ", content='" + content + '\'' +
                    ", topic_list_route=" + topic_list_route +
                    ", is_on_live=" + is_on_live +
                    ", live_route=" + live_route +
                    ", topic_title='" + topic_title + '\'' +
                    ", school_route=" + school_route +
                    ", title='" + title + '\'' +
                    ", bar_text='" + bar_text + '\'' +
                    ", more_title='" + more_title + '\'' +
                    ", travel_route=" + travel_route +
                    ", photo_count=" + photo_count +
                    ", route=" + route +
                    ", right_title='" + right_title + '\'' +
                    '}';
        }

        /**
         * Static nested poster model. Eight private fields have getter and setter pairs, while
         * icon_url, pendant_url and stamp_url are public fields with no accessors and are used
         * directly.
         */
        public static class UserBean {

            /**
             * Unset means 0, the same as an explicit 0.
             */
            private int follow_state;
            /**
             * icon and icon_url are two separate strings. Neither is computed from the other, so
             * either can be null while the other is set.
             */
            private String icon;
            public String icon_url;
            /**
             * An int id that defaults to 0 when never assigned.
             */
            private int id;
            private String name;
            /**
             * pendant_path and the public pendant_url are separate values, with no conversion
             * between path and URL here.
             */
            private String pendant_path;
            public String pendant_url;
            /**
             * The poster's own route map. It can be null.
             */
            private Map<?, ?> route;
            private String signature;
            /**
             * Public, with no accessor. By contrast, UserBeanX keeps stamp_url private behind a
             * getter and setter.
             */
            public String stamp_url;
            /**
             * An int level or flag kept as given, 0 when unset.
             */
            private int vip;

            public int getFollow_state() {
                return follow_state;
            }

            public String getIcon() {
                return icon;
            }

            /**
             * Returns the stored int, 0 if never assigned.
             */
            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * Returns the path form. The URL form is read from the public pendant_url field.
             */
            public String getPendant_path() {
                return pendant_path;
            }

            public Map<?, ?> getRoute() {
                return route;
            }

            public String getSignature() {
                return signature;
            }

            public int getVip() {
                return vip;
            }

            public void setFollow_state(int follow_state) {
                this.follow_state = follow_state;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPendant_path(String pendant_path) {
                this.pendant_path = pendant_path;
            }

            public void setRoute(Map<?, ?> route) {
                this.route = route;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }
        }

        /**
         * Card content for an entry: one wide class whose fields cover banners, groups, templates,
         * anchors, travel, photos, topics, video properties, location, course, honour data and
         * icon lists, with the nested types below as list elements. The class holds no marker of
         * which subset is filled, so readers must null-check or rely on other fields to decide.
         */
        public static class TargetBean {

            /**
             * An object of an imported model type, stored and returned unchanged.
             */
            private AITips ai_tips;
            /**
             * Elements are BannerDataBean, which has no toString override.
             */
            private List<BannerDataBean> banner_data;
            /**
             * topic_banner_data and sub_banner_data share the element type TopicBannerDataBean but
             * are independent lists.
             */
            private List<TopicBannerDataBean> topic_banner_data;
            private List<TopicBannerDataBean> sub_banner_data;
            /**
             * Elements use a type nested in FindSchoolBean, declared outside this file.
             */
            private List<FindSchoolBean.SchoolData> school_data;
            /**
             * A list of GroupDataBean. It is separate from group_info, which holds one GroupInfo
             * of a different type.
             */
            private List<GroupDataBean> groups;
            /**
             * Named template_data, but the elements are PoetryData. They are not TemplateInfo,
             * which is held by template_info.
             */
            private List<PoetryData> template_data;
            /**
             * Elements are AnchorData, whose id is a String.
             */
            private List<AnchorData> anchors_list;
            /**
             * Elements are TravelData, whose user field is ItemsBean.UserBean.
             */
            private List<TravelData> travel_data;
            /**
             * photo_data holds PhotoData. It is separate from photos, which holds PhotosBean.
             */
            private List<PhotoData> photo_data;
            /**
             * Accessed through camelCase getTopicData and setTopicData.
             */
            private List<TopicData> topic_data;
            private GroupInfo group_info;
            /**
             * A route map kept alongside route, topic_route and the other route fields. Nothing
             * here picks one of them.
             */
            private Map<?, ?> comment_route;
            private String content;
            private String icon;
            /**
             * An int id, 0 when unset.
             */
            private int id;
            /**
             * An int flag, 0 when unset.
             */
            private int is_fine;
            /**
             * Kept as given. A caller computing pic_width/pic_height must handle a zero height,
             * which is the default.
             */
            private int pic_height;
            private int pic_width;
            private Map<?, ?> route;
            private String title;
            private String topic;
            private Map<?, ?> topic_route;
            private String url;
            /**
             * This user is UserBeanX, not ItemsBean.UserBean. The two types are unrelated
             * (UserBeanX has no follow_state and keeps stamp_url private), so a value of one
             * cannot be assigned to a field of the other.
             */
            private UserBeanX user;
            private int view_count;
            /**
             * Elements are PhotosBean, which carry logo_path and photo_path only.
             */
            private List<PhotosBean> photos;
            /**
             * A single Location object. location_route is separate and is read through
             * getLocationRoute.
             */
            private Location location;
            private Map<?, ?> location_route;
            private int comments_count;
            private int cover_play;
            private int digested;
            /**
             * An int stored without conversion. Its unit is not fixed by anything in this class.
             */
            private int duration;
            private int expired;
            /**
             * An int flag among several video fields: cover_play, mobile_auto_play,
             * wifi_auto_play, mute and hls. Each defaults to 0 when unset.
             */
            private int hls;
            private String hot_url;
            private int iqiyi_cdn;
            /**
             * etag, path and URL are separate strings for the logo, and the mp4 group has the same
             * split. None is derived from another here.
             */
            private String logo_etag;
            private String logo_path;
            private String logo_url;
            private int mobile_auto_play;
            private String mp4_etag;
            private int mp4_height;
            private String mp4_path;
            private String mp4_url;
            /**
             * Boxed Boolean, so it is null when absent, unlike the int flags, which default to 0.
             * isPlay_check returns the wrapper, so if (t.isPlay_check()) throws
             * NullPointerException when it is null.
             */
            private Boolean play_check;
            private int mp4_width;
            private int mute;
            private String name;
            /**
             * An int kept as given. It is distinct from page below.
             */
            private int old_page;
            private int play_count;
            private int published;
            private String race;
            private int renderer;
            private int share_count;
            private int shared;
            /**
             * An int code kept as given. Nothing here interprets it.
             */
            private int video_censor;
            private Map<?, ?> video_route;
            private int wifi_auto_play;
            /**
             * The three dm_* values are plain Strings with getters and setters declared further
             * down. They are not combined or parsed here.
             */
            private String dm_trace_id;
            private String dm_scene_id;
            private String dm_item_id;
            /**
             * An int id with its own getter and setter.
             */
            private int flag_id;
            /**
             * Kept as an opaque string.
             */
            private String trace_info;
            private String place;
            private int page;
            /**
             * Gson reads and writes this field under the JSON key is_week_rank_content. Renaming
             * the Java field keeps the mapping, while changing the annotation value breaks it.
             */
            @SerializedName("is_week_rank_content")
            private int enterRanking;
            private Map<?, ?> hot_route;
            /**
             * A single TemplateInfo, distinct from template_data, the list of PoetryData.
             */
            private TemplateInfo template_info;
            /**
             * The right_* fields (route, tag URL, title) are set independently. right_tag_url has
             * a getter only.
             */
            private Map<?, ?> right_route;
            private String right_tag_url;
            private String right_title;
            private String desc;
            private String h5_url;
            private String img_url;
            private String route_desc;
            /**
             * Elements are ResourseDataBean, with the class name spelled as it stands.
             */
            private List<ResourseDataBean> resource_data;
            private CourseInfo course_info;
            /**
             * Declared as a concrete ArrayList of a Parcelable element type. Its accessors use
             * camelCase names, getVideoList and setVideoList.
             */
            private ArrayList<PhotoQuickRenderData> video_list;
            private HonorPieceInfo honorPieceInfo;
            /**
             * honor_labels holds LabelBean, the same type as ItemsBean.honour_label. honor_header
             * and honor_tail are plain ints.
             */
            private List<LabelBean> honor_labels;
            private int honor_header;
            private int honor_tail;

            /**
             * Elements are IconBean (name, icon, route).
             */
            private List<IconBean> icon_list;

            /**
             * image_height, image_url and image_width have getters only. They can be filled by a
             * field-based mapper but not through setters.
             */
            private String border_image_url;
            private int image_height;
            private String image_url;
            private int image_width;

            /**
             * Returns the stored ArrayList itself, so edits by the caller affect this target.
             */
            public ArrayList<PhotoQuickRenderData> getVideoList() {
                return video_list;
            }

            public void setVideoList(ArrayList<PhotoQuickRenderData> video_list) {
                this.video_list = video_list;
            }

            /**
             * The topic_route setter appears much further down, among the later accessors.
             */
            public Map<?, ?> getTopic_route() {
                return topic_route;
            }

            /**
             * Returns the Boolean wrapper, not a primitive. Compare with Boolean.TRUE.equals(...)
             * to treat null as false without an exception.
             */
            public Boolean isPlay_check() {
                return play_check;
            }

            public void setPlay_check(Boolean play_check) {
                this.play_check = play_check;
            }

            public AITips getAi_tips() {
                return ai_tips;
            }

            public void setAi_tips(AITips ai_tips) {
                this.ai_tips = ai_tips;
            }

            public List<IconBean> getIcon_list() {
                return icon_list;
            }

            public void setIcon_list(List<IconBean> icon_list) {
                this.icon_list = icon_list;
            }

            public HonorPieceInfo getHonorPieceInfo() {
                return honorPieceInfo;
            }

            public void setHonorPieceInfo(HonorPieceInfo honorPieceInfo) {
                this.honorPieceInfo = honorPieceInfo;
            }

            public int getHonor_tail() {
                return honor_tail;
            }

            public void setHonor_tail(int honor_tail) {
                this.honor_tail = honor_tail;
            }

            public int getHonor_header() {
                return honor_header;
            }

            public void setHonor_header(int honor_header) {
                this.honor_header = honor_header;
            }

            public List<LabelBean> getHonor_labels() {
                return honor_labels;
            }

            public void setHonor_labels(List<LabelBean> honor_labels) {
                this.honor_labels = honor_labels;
            }

            /**
             * camelCase accessor for the location_route field.
             */
            public Map<?, ?> getLocationRoute() {
                return location_route;
            }

            public void setLocationRoute(Map<?, ?> location_route) {
                this.location_route = location_route;
            }

            public List<TopicBannerDataBean> getTopic_banner_data() {
                return topic_banner_data;
            }

            public void setTopic_banner_data(List<TopicBannerDataBean> topic_banner_data) {
                this.topic_banner_data = topic_banner_data;
            }

            public List<FindSchoolBean.SchoolData> getSchool_data() {
                return school_data;
            }

            public void setSchool_data(List<FindSchoolBean.SchoolData> school_data) {
                this.school_data = school_data;
            }

            public List<GroupDataBean> getGroups() {
                return groups;
            }

            public void setGroups(List<GroupDataBean> groups) {
                this.groups = groups;
            }

            public List<ResourseDataBean> getResource_data() {
                return resource_data;
            }

            public void setResource_data(List<ResourseDataBean> resource_data) {
                this.resource_data = resource_data;
            }

            public Map<?, ?> getRoute() {
                return route;
            }

            public void setRoute(Map<?, ?> route) {
                this.route = route;
            }

            /**
             * camelCase accessor for the topic_data field.
             */
            public List<TopicData> getTopicData() {
                return topic_data;
            }

            public void setTopicData(List<TopicData> topic_data) {
                this.topic_data = topic_data;
            }

            public int getFlag_id() {
                return flag_id;
            }

            public void setFlag_id(int flag_id) {
                this.flag_id = flag_id;
            }

            /**
             * Getter only. right_tag_url has no setter.
             */
            public String getRight_tag_url() {
                return right_tag_url;
            }

            public Map<?, ?> getRight_route() {
                return right_route;
            }

            public void setRight_route(Map<?, ?> right_route) {
                this.right_route = right_route;
            }

            public String getRight_title() {
                return right_title;
            }

            public void setRight_title(String right_title) {
                this.right_title = right_title;
            }

            public String getTrace_info() {
                return trace_info;
            }

            public void setTrace_info(String trace_info) {
                this.trace_info = trace_info;
            }

            /**
             * Returns the single TemplateInfo or null.
             */
            public TemplateInfo getTemplate_info() {
                return template_info;
            }

            public void setTemplate_info(TemplateInfo template_info) {
                this.template_info = template_info;
            }

            /**
             * One resource tile: a logo URL, a route, and w and h ints. Both ints stay 0 when
             * unset. As a worked ratio, w=300 and h=200 give 300/200 = 1 in int arithmetic, so
             * cast to float to get 1.5, and guard h=0 first.
             */
            public static class ResourseDataBean {

                private String logo_url;
                private Map<?, ?> route;
                /**
                 * Short names stand as they are. w pairs with h below.
                 */
                private int w;
                private int h;

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public int getW() {
                    return w;
                }

                public void setW(int w) {
                    this.w = w;
                }

                public int getH() {
                    return h;
                }

                public void setH(int h) {
                    this.h = h;
                }

                @Override
                public String toString() {
                    // Hand-built string. logo_url is quoted, while route and the ints are not.
                    return "ResourseDataBean{" +
                            "logo_url='" + logo_url + '\'' +
                            ", route=" + route +
                            ", w=" + w +
                            ", h=" + h +
                            '}';
                }
            }


            /**
             * Element type shared by topic_banner_data and sub_banner_data. It carries a desc,
             * icon URL, int id, type string, route and title.
             */
            public static class TopicBannerDataBean {

                private String desc;
                private String icon_url;
                /**
                 * An int id, 0 when unset.
                 */
                private int id;
                /**
                 * A free string. Nothing here restricts its values.
                 */
                private String type;
                private Map<?, ?> route;
                private String title;

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public String getIcon_url() {
                    return icon_url;
                }

                public void setIcon_url(String icon_url) {
                    this.icon_url = icon_url;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                @Override
                public String toString() {
                    // Prints all six fields. Quoted strings show null as 'null'.
                    return "TopicBannerDataBean{" +
                            "desc='" + desc + '\'' +
                            ", icon_url='" + icon_url + '\'' +
                            ", title='" + title + '\'' +
                            ", type='" + type + '\'' +
                            ", route=" + route +
                            ", id=" + id +
                            '}';
                }
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public Map<?, ?> getComment_route() {
                return comment_route;
            }

            public void setComment_route(Map<?, ?> comment_route) {
                this.comment_route = comment_route;
            }

            public UserBeanX getUser() {
                return user;
            }

            public void setUser(UserBeanX user) {
                this.user = user;
            }

            /**
             * Getter only for cover_image_url. The field is declared further down, among the
             * methods.
             */
            public String getCover_image_url() {
                return cover_image_url;
            }

            /**
             * icon_title has a getter and setter. Like cover_image_url, it is declared among the
             * methods rather than with the other fields.
             */
            public String getIcon_title() {
                return icon_title;
            }

            public void setIcon_title(String icon_title) {
                this.icon_title = icon_title;
            }

            /**
             * Field position inside a class body does not matter in Java, so these two behave like
             * the fields at the top. Neither has an initialiser, so both start as null.
             */
            private String icon_title;
            private String cover_image_url;


            public int getCover_play() {
                return cover_play;
            }

            public void setCover_play(int cover_play) {
                this.cover_play = cover_play;
            }

            public String getPlace() {
                return place;
            }

            public void setPlace(String place) {
                this.place = place;
            }

            public int getComments_count() {
                return comments_count;
            }

            public void setComments_count(int comments_count) {
                this.comments_count = comments_count;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Element type of template_data. It carries demo_page_id and template_id ints plus a
             * logo URL, a name and a route.
             */
            public static class PoetryData {

                /**
                 * Both ids are ints that default to 0 when unset.
                 */
                private int demo_page_id;
                private String logo_url;
                private String name;
                private Map<?, ?> route;
                private int template_id;

                public int getDemo_page_id() {
                    return demo_page_id;
                }

                public void setDemo_page_id(int demo_page_id) {
                    this.demo_page_id = demo_page_id;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public int getTemplate_id() {
                    return template_id;
                }

                public void setTemplate_id(int template_id) {
                    this.template_id = template_id;
                }

                @Override
                public String toString() {
                    return "PoetryData{" +
                            "demo_page_id=" + demo_page_id +
                            ", logo_url='" + logo_url + '\'' +
                            ", name='" + name + '\'' +
                            ", route=" + route +
                            ", template_id=" + template_id +
                            '}';
                }
            }

            /**
             * Element type of anchors_list. id is a String while user_id is an int, so the two
             * cannot be compared without converting one.
             */
            public static class AnchorData {

                /**
                 * An int count, 0 when unset.
                 */
                private int audience_count;
                private String icon;
                private String id;
                private String name;
                private Map<?, ?> route;
                /**
                 * tag_icon_url, icon and user_icon are three separate image strings, with no
                 * fallback between them.
                 */
                private String tag_icon_url;
                private String user_icon;
                private int user_id;
                private String title;

                public int getAudience_count() {
                    return audience_count;
                }

                public void setAudience_count(int audience_count) {
                    this.audience_count = audience_count;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getTag_icon_url() {
                    return tag_icon_url;
                }

                public void setTag_icon_url(String tag_icon_url) {
                    this.tag_icon_url = tag_icon_url;
                }

                public String getUser_icon() {
                    return user_icon;
                }

                public void setUser_icon(String user_icon) {
                    this.user_icon = user_icon;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                @Override
                public String toString() {
                    return "AnchorData{" +
                            "audience_count=" + audience_count +
                            ", icon='" + icon + '\'' +
                            ", id='" + id + '\'' +
                            ", name='" + name + '\'' +
                            ", route=" + route +
                            ", tag_icon_url='" + tag_icon_url + '\'' +
                            ", user_icon='" + user_icon + '\'' +
                            ", user_id=" + user_id +
                            ", title='" + title + '\'' +
                            '}';
                }
            }

            /**
             * Element type of travel_data. It carries an int id, a logo URL, a route, text, a
             * poster and a view count.
             */
            public static class TravelData {

                private int id;
                private String logo_url;
                private Map<?, ?> route;
                private String text;
                /**
                 * Refers to ItemsBean.UserBean, the nearest enclosing class of that name, not
                 * cn.galvivo.bean.User.
                 */
                private UserBean user;
                /**
                 * An int count, 0 when unset.
                 */
                private int view_count;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public UserBean getUser() {
                    return user;
                }

                public void setUser(UserBean user) {
                    this.user = user;
                }

                public int getView_count() {
                    return view_count;
                }

                public void setView_count(int view_count) {
                    this.view_count = view_count;
                }

                @Override
                public String toString() {
                    return "TravelData{" +
                            "id=" + id +
                            ", logo_url='" + logo_url + '\'' +
                            ", route=" + route +
                            ", text='" + text + '\'' +
                            ", user=" + user +
                            ", view_count=" + view_count +
                            '}';
                }
            }

            /**
             * Element type of photo_data. content and text are two separate strings.
             */
            public static class PhotoData {

                private String content;
                private String logo_url;
                private Map<?, ?> route;
                private String text;

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                @Override
                public String toString() {
                    return "PhotoData{" +
                            "text='" + text + '\'' +
                            ", logo_url='" + logo_url + '\'' +
                            ", route=" + route +
                            '}';
                }
            }

            /**
             * Course card data for course_info. lesson_time is a String that is not parsed here,
             * and status, goods_id and signed_count are ints kept as given.
             */
            public static class CourseInfo {
                private String logo_url;
                private String lesson_time;
                private String goods_name;
                /**
                 * An int count that defaults to 0.
                 */
                private int signed_count;
                private Map<?, ?> route;
                private int goods_id;
                /**
                 * An int code with no mapping in this class.
                 */
                private int status;

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public String getLesson_time() {
                    return lesson_time;
                }

                public void setLesson_time(String lesson_time) {
                    this.lesson_time = lesson_time;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public void setGoods_name(String goods_name) {
                    this.goods_name = goods_name;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public int getSigned_count() {
                    return signed_count;
                }

                public void setSigned_count(int signed_count) {
                    this.signed_count = signed_count;
                }

                public int getGoods_id() {
                    return goods_id;
                }

                public void setGoods_id(int goods_id) {
                    this.goods_id = goods_id;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                @Override
                public String toString() {
                    return "CourseInfo{" +
                            "goods_id=" + goods_id +
                            ", goods_name='" + goods_name + '\'' +
                            ", logo_url='" + logo_url + '\'' +
                            ", signed_count=" + signed_count +
                            ", status=" + status +
                            ", route=" + route +
                            ", lesson_time='" + lesson_time + '\'' +
                            '}';
                }
            }

            /**
             * A video entry that can be written to and read from an Android Parcel. Its only
             * constructor takes a Parcel, so there is no no-argument constructor for Java code to
             * call.
             */
            public static class  PhotoQuickRenderData implements Parcelable{

                private int task_id;
                private int mp4_width;
                private String logo_url;
                private int mp4_height;
                private String mp4_url;

                /**
                 * Reads in exactly the order writeToParcel writes: task_id, mp4_width, mp4_height,
                 * then logo_url and mp4_url. A Parcel stores no field names, so swapping two reads
                 * of the same type silently exchanges values. For example, mp4_width=720 and
                 * mp4_height=1280 would come back as 1280 and 720.
                 */
                public PhotoQuickRenderData (Parcel in){
                    task_id = in.readInt();
                    mp4_width = in.readInt();
                    mp4_height = in.readInt();
                    logo_url = in.readString();
                    mp4_url = in.readString();
                }

                /**
                 * Returns 0 because writeToParcel writes only ints and strings, with no file
                 * descriptors.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * This write order is the contract the Parcel constructor reads back. It differs
                 * from declaration order: logo_url is declared before mp4_height but written after
                 * it. The flags argument is not used.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(task_id);
                    dest.writeInt(mp4_width);
                    dest.writeInt(mp4_height);
                    dest.writeString(logo_url);
                    dest.writeString(mp4_url);

                }

                /**
                 * Android's Parcelable mechanism finds this field by the exact name CREATOR, and
                 * it must be public static final. Renaming it breaks unparcelling of this type.
                 */
                public static final Parcelable.Creator<PhotoQuickRenderData> CREATOR = new Parcelable.Creator<PhotoQuickRenderData>() {

                    @Override
                    public PhotoQuickRenderData createFromParcel(Parcel source) {
                        // Delegates to the Parcel constructor, so the read order lives in one
                        // place.
                        return new PhotoQuickRenderData(source);
                    }

                    @Override
                    public PhotoQuickRenderData[] newArray(int size) {
                        // Returns an array of nulls of the requested length for the caller to
                        // fill.
                        return new PhotoQuickRenderData[size];
                    }
                };

                public int getTask_id() {
                    return task_id;
                }

                public void setTask_id(int task_id) {
                    this.task_id = task_id;
                }

                public int getMp4_width() {
                    return mp4_width;
                }

                public void setMp4_width(int mp4_width) {
                    this.mp4_width = mp4_width;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public int getMp4_height() {
                    return mp4_height;
                }

                public void setMp4_height(int mp4_height) {
                    this.mp4_height = mp4_height;
                }

                public String getMp4_url() {
                    return mp4_url;
                }

                public void setMp4_url(String mp4_url) {
                    this.mp4_url = mp4_url;
                }

                @Override
                public String toString() {
                    // Hand-built string of the five fields. Strings are quoted.
                    return "PhotoQuickRenderData{" +
                            "task_id=" + task_id +
                            ", mp4_width=" + mp4_width +
                            ", mp4_height=" + mp4_height +
                            ", logo_url='" + logo_url + '\'' +
                            ", mp4_url='" + mp4_url + '\'' +
                            '}';
                }

            }

            /**
             * Element type of topic_data: an icon, an int id, a name, a participant count and a
             * route.
             */
            public static class TopicData {

                private String icon;
                private int id;
                private String name;
                /**
                 * An int count, 0 when unset.
                 */
                private int participant_count;
                private Map<?, ?> route;

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getParticipant_count() {
                    return participant_count;
                }

                public void setParticipant_count(int participant_count) {
                    this.participant_count = participant_count;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                @Override
                public String toString() {
                    return "TopicData{" +
                            "id=" + id +
                            ", participant_count=" + participant_count +
                            ", icon='" + icon + '\'' +
                            ", route=" + route +
                            ", name='" + name + '\'' +
                            '}';
                }
            }

            /**
             * A single group attached through group_info. member_count is an int here, unlike the
             * String in GroupDataBean.
             */
            public static class GroupInfo {

                private String button_text;
                private String group_name;
                private int id;
                /**
                 * An int flag, 0 when unset.
                 */
                private int joined_group;
                private String logo_url;
                private int member_count;
                private int group_type;
                private Map<?, ?> route;
                /**
                 * Elements resolve to ItemsBean.UserBean, the nearest enclosing class of that
                 * name, as with TravelData.user.
                 */
                private List<UserBean> user_list;

                public String getButton_text() {
                    return button_text;
                }

                public void setButton_text(String button_text) {
                    this.button_text = button_text;
                }

                public String getGroup_name() {
                    return group_name;
                }

                public void setGroup_name(String group_name) {
                    this.group_name = group_name;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getJoined_group() {
                    return joined_group;
                }

                public void setJoined_group(int joined_group) {
                    this.joined_group = joined_group;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public int getMember_count() {
                    return member_count;
                }

                public void setMember_count(int member_count) {
                    this.member_count = member_count;
                }

                public int getGroup_type() {
                    return group_type;
                }

                public void setGroup_type(int group_type) {
                    this.group_type = group_type;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                /**
                 * Returns the list reference or null.
                 */
                public List<UserBean> getUser_list() {
                    return user_list;
                }

                public void setUser_list(List<UserBean> user_list) {
                    this.user_list = user_list;
                }

                @Override
                public String toString() {
                    // Includes user_list, whose UserBean elements print in Object's default form
                    // because UserBean has no toString override.
                    return "GroupInfo{" +
                            "button_text='" + button_text + '\'' +
                            ", group_name='" + group_name + '\'' +
                            ", id=" + id +
                            ", joined_group=" + joined_group +
                            ", logo_url='" + logo_url + '\'' +
                            ", member_count=" + member_count +
                            ", group_type=" + group_type +
                            ", route=" + route +
                            ", user_list=" + user_list +
                            '}';
                }
            }

            /**
             * Mixed access. template_id, logo_url, content, title, route and vip_only are private.
             * kind, tag_url, audio_id, audio_name and template_name are public fields, of which
             * only audio_name and template_name also have getters. route has both a setter and a
             * getter, and vip_only has a getter only.
             */
            public static class TemplateInfo {

                private int template_id;
                private String logo_url;
                private String content;
                private String title;
                /**
                 * Public field with no accessor, read and written directly.
                 */
                public String kind;
                public String tag_url;
                public String audio_id;
                public String audio_name;
                public String template_name;
                private Map<?, ?> route;
                /**
                 * Boxed Boolean that is null when absent. Unboxing it in a condition throws
                 * NullPointerException.
                 */
                private Boolean vip_only;


                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public int getTemplate_id() {
                    return template_id;
                }

                public void setTemplate_id(int template_id) {
                    this.template_id = template_id;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public String getTitle() {
                    return title;
                }

                /**
                 * Returns the same value as reading the public audio_name field directly.
                 */
                public String getAudioName() {
                    return audio_name;
                }

                /**
                 * Returns the same value as the public template_name field.
                 */
                public String getTemplateName() {
                    return template_name;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                @Override
                public String toString() {
                    return "TemplateInfo{" +
                            "template_name='" + template_name + '\'' +
                            ", audio_name='" + audio_name + '\'' +
                            ", template_id=" + template_id +
                            ", logo_url='" + logo_url + '\'' +
                            ", vip_only=" + vip_only +
                            ", content='" + content + '\'' +
                            ", title='" + title + '\'' +
                            ", route=" + route +
                            '}';
                }

                /**
                 * Returns the wrapper. Boolean.TRUE.equals(getVipOnly()) treats null as false.
                 */
                public Boolean getVipOnly() {
                    return vip_only;
                }
            }

            /**
             * Element type of groups. It is separate from GroupInfo and has a level and a
             * group_pendant string.
             */
            public static class GroupDataBean {

                private String group_name;
                private String logo_url;
                /**
                 * A String here, unlike GroupInfo's int member_count. Numeric use needs parsing,
                 * and Integer.parseInt throws NumberFormatException on text that is not a plain
                 * integer.
                 */
                private String member_count;
                private Map<?, ?> route;
                /**
                 * An int flag, 0 when unset.
                 */
                private int joined_group;
                private int level;
                private int id;
                private String group_pendant;

                public String getGroup_name() {
                    return group_name;
                }

                public void setGroup_name(String group_name) {
                    this.group_name = group_name;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public String getMember_count() {
                    return member_count;
                }

                public void setMember_count(String member_count) {
                    this.member_count = member_count;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public int getJoined_group() {
                    return joined_group;
                }

                public void setJoined_group(int joined_group) {
                    this.joined_group = joined_group;
                }

                public int getLevel() {
                    return level;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getGroup_pendant() {
                    return group_pendant;
                }

                public void setGroup_pendant(String group_pendant) {
                    this.group_pendant = group_pendant;
                }

                @Override
                public String toString() {
                    // member_count is quoted in this output because it is a String.
                    return "GroupDataBean{" +
                            "group_name='" + group_name + '\'' +
                            ", logo_url='" + logo_url + '\'' +
                            ", member_count='" + member_count + '\'' +
                            ", route=" + route +
                            ", joined_group=" + joined_group +
                            ", level=" + level +
                            ", id=" + id +
                            ", group_pendant='" + group_pendant + '\'' +
                            '}';
                }
            }

            /**
             * Element type of icon_list: a name, an icon string and a route. It has no toString
             * override.
             */
            public static class IconBean {

                private String name;
                private String icon;
                private Map<?, ?> route;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }
            }
            /**
             * The three dm_* accessors are plain pass-throughs with no formatting.
             */
            public String getDm_trace_id() {
                return dm_trace_id;
            }

            public void setDm_trace_id(String dm_trace_id) {
                this.dm_trace_id = dm_trace_id;
            }

            public String getDm_scene_id() {
                return dm_scene_id;
            }

            public void setDm_scene_id(String dm_scene_id) {
                this.dm_scene_id = dm_scene_id;
            }

            public String getDm_item_id() {
                return dm_item_id;
            }

            public void setDm_item_id(String dm_item_id) {
                this.dm_item_id = dm_item_id;
            }

          /**
           * Element type of banner_data. begin_time and end_time are Strings that are neither
           * parsed nor compared here, so nothing in this class checks that a banner's window is
           * current. It has no toString override.
           */
          public static class BannerDataBean {

                private String begin_time;
                private String end_time;
                private int id;
                private String logo_url;
                /**
                 * logo_url and logo_url_v2 are independent. Neither falls back to the other.
                 */
                private String logo_url_v2;
                private String position;
                private Map<?, ?> route;
                /**
                 * An int kept as given, 0 when unset.
                 */
                private int visible_status;

                public String getBegin_time() {
                    return begin_time;
                }

                public void setBegin_time(String begin_time) {
                    this.begin_time = begin_time;
                }

                public String getEnd_time() {
                    return end_time;
                }

                public void setEnd_time(String end_time) {
                    this.end_time = end_time;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }

                public String getLogo_url_v2() {
                    return logo_url_v2;
                }

                public void setLogo_url_v2(String logo_url_v2) {
                    this.logo_url_v2 = logo_url_v2;
                }

                public String getPosition() {
                    return position;
                }

                public void setPosition(String position) {
                    this.position = position;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public int getVisible_status() {
                    return visible_status;
                }

                public void setVisible_status(int visible_status) {
                    this.visible_status = visible_status;
                }
            }

            /**
             * The user type for TargetBean. It resembles ItemsBean.UserBean but has no
             * follow_state, keeps stamp_url private with accessors, and overrides toString.
             */
            public static class UserBeanX {

                private String icon;
                private int id;
                private String name;
                private String pendant_path;
                private Map<?, ?> route;
                private String signature;
                /**
                 * Private here, with a getter and setter, unlike the public field of the same name
                 * in UserBean.
                 */
                private String stamp_url;
                private int vip;
                /**
                 * icon_url and pendant_url are public with no accessors, separate from the private
                 * icon and pendant_path.
                 */
                public String icon_url;
                public String pendant_url;

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPendant_path() {
                    return pendant_path;
                }

                public void setPendant_path(String pendant_path) {
                    this.pendant_path = pendant_path;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getSignature() {
                    return signature;
                }

                public void setSignature(String signature) {
                    this.signature = signature;
                }

                public String getStamp_url() {
                    return stamp_url;
                }

                public void setStamp_url(String stamp_url) {
                    this.stamp_url = stamp_url;
                }

                public int getVip() {
                    return vip;
                }

                public void setVip(int vip) {
                    this.vip = vip;
                }

                @Override
                public String toString() {
                    // icon_url and pendant_url are public fields and are not part of this string.
                    return "UserBeanX{" +
                            "icon='" + icon + '\'' +
                            ", id=" + id +
                            ", name='" + name + '\'' +
                            ", pendant_path='" + pendant_path + '\'' +
                            ", route=" + route +
                            ", signature='" + signature + '\'' +
                            ", stamp_url='" + stamp_url + '\'' +
                            ", vip=" + vip +
                            '}';
                }
            }

            /**
             * Element type of photos: two path strings. With no toString override, its elements
             * print in Object's default form inside TargetBean.toString.
             */
            public static class PhotosBean {
                private String logo_path;
                private String photo_path;

                public String getLogo_path() {
                    return logo_path;
                }

                public void setLogo_path(String logo_path) {
                    this.logo_path = logo_path;
                }

                public String getPhoto_path() {
                    return photo_path;
                }

                public void setPhoto_path(String photo_path) {
                    this.photo_path = photo_path;
                }
            }

            /**
             * A point with names and codes. latitude and longitude default to 0.0, which is itself
             * a valid coordinate, so an unset Location cannot be told apart from one at that point
             * by these fields alone.
             */
            public static class Location {

                private String adcode;
                private String full_name;
                private String name;
                private String poi_id;
                /**
                 * content_id and id are separate ints, both 0 when unset.
                 */
                private int content_id;
                private int id;
                /**
                 * A double with no range check here. Any value, including one outside -90 to 90,
                 * is stored as given.
                 */
                private double latitude;
                private double longitude;

                public String getAdcode() {
                    return adcode;
                }

                public void setAdcode(String adcode) {
                    this.adcode = adcode;
                }

                public String getFull_name() {
                    return full_name;
                }

                public void setFull_name(String full_name) {
                    this.full_name = full_name;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPoi_id() {
                    return poi_id;
                }

                public void setPoi_id(String poi_id) {
                    this.poi_id = poi_id;
                }

                public int getContent_id() {
                    return content_id;
                }

                public void setContent_id(int content_id) {
                    this.content_id = content_id;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public double getLatitude() {
                    return latitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }

                @Override
                public String toString() {
                    // Doubles print through Java's default conversion, for example 31.23 prints as
                    // 31.23.
                    return "Location{" +
                            "adcode='" + adcode + '\'' +
                            ", full_name='" + full_name + '\'' +
                            ", name='" + name + '\'' +
                            ", poi_id='" + poi_id + '\'' +
                            ", content_id=" + content_id +
                            ", id=" + id +
                            ", latitude=" + latitude +
                            ", longitude=" + longitude +
                            '}';
                }
            }

            /**
             * Returns the stored list. Its elements have no custom toString.
             */
            public List<BannerDataBean> getBanner_data() {
                return banner_data;
            }

            public void setBanner_data(List<BannerDataBean> banner_data) {
                this.banner_data = banner_data;
            }

            public int getDigested() {
                return digested;
            }

            public void setDigested(int digested) {
                this.digested = digested;
            }

            /**
             * Returns the raw int, with no conversion applied.
             */
            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getExpired() {
                return expired;
            }

            public void setExpired(int expired) {
                this.expired = expired;
            }

            public int getHls() {
                return hls;
            }

            public void setHls(int hls) {
                this.hls = hls;
            }

            public String getHot_url() {
                return hot_url;
            }

            public void setHot_url(String hot_url) {
                this.hot_url = hot_url;
            }

            public int getIqiyi_cdn() {
                return iqiyi_cdn;
            }

            public void setIqiyi_cdn(int iqiyi_cdn) {
                this.iqiyi_cdn = iqiyi_cdn;
            }

            public String getLogo_etag() {
                return logo_etag;
            }

            public void setLogo_etag(String logo_etag) {
                this.logo_etag = logo_etag;
            }

            public String getLogo_path() {
                return logo_path;
            }

            public void setLogo_path(String logo_path) {
                this.logo_path = logo_path;
            }

            /**
             * The logo URL. It is separate from logo_path and logo_etag.
             */
            public String getLogo_url() {
                return logo_url;
            }

            public void setLogo_url(String logo_url) {
                this.logo_url = logo_url;
            }

            public int getMobile_auto_play() {
                return mobile_auto_play;
            }

            public void setMobile_auto_play(int mobile_auto_play) {
                this.mobile_auto_play = mobile_auto_play;
            }

            public String getMp4_etag() {
                return mp4_etag;
            }

            public void setMp4_etag(String mp4_etag) {
                this.mp4_etag = mp4_etag;
            }

            public int getMp4_height() {
                return mp4_height;
            }

            public void setMp4_height(int mp4_height) {
                this.mp4_height = mp4_height;
            }

            public String getMp4_path() {
                return mp4_path;
            }

            public void setMp4_path(String mp4_path) {
                this.mp4_path = mp4_path;
            }

            /**
             * The playable URL. It is separate from mp4_path and mp4_etag.
             */
            public String getMp4_url() {
                return mp4_url;
            }

            public void setMp4_url(String mp4_url) {
                this.mp4_url = mp4_url;
            }

            public int getMp4_width() {
                return mp4_width;
            }

            public void setMp4_width(int mp4_width) {
                this.mp4_width = mp4_width;
            }

            public int getMute() {
                return mute;
            }

            public void setMute(int mute) {
                this.mute = mute;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getOld_page() {
                return old_page;
            }

            public void setOld_page(int old_page) {
                this.old_page = old_page;
            }

            public int getPlay_count() {
                return play_count;
            }

            public void setPlay_count(int play_count) {
                this.play_count = play_count;
            }

            public int getPublished() {
                return published;
            }

            public void setPublished(int published) {
                this.published = published;
            }

            public String getRace() {
                return race;
            }

            public void setRace(String race) {
                this.race = race;
            }

            public int getRenderer() {
                return renderer;
            }

            public void setRenderer(int renderer) {
                this.renderer = renderer;
            }

            public int getShare_count() {
                return share_count;
            }

            public void setShare_count(int share_count) {
                this.share_count = share_count;
            }

            public int getShared() {
                return shared;
            }

            public void setShared(int shared) {
                this.shared = shared;
            }

            public int getVideo_censor() {
                return video_censor;
            }

            public void setVideo_censor(int video_censor) {
                this.video_censor = video_censor;
            }

            public Map<?, ?> getVideo_route() {
                return video_route;
            }

            public void setVideo_route(Map<?, ?> video_route) {
                this.video_route = video_route;
            }

            public int getWifi_auto_play() {
                return wifi_auto_play;
            }

            public void setWifi_auto_play(int wifi_auto_play) {
                this.wifi_auto_play = wifi_auto_play;
            }

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            /**
             * Getter only, with no setter, so the value arrives only through field-level mapping
             * under the key is_week_rank_content.
             */
            public int getEnterRanking() {
                return enterRanking;
            }

            public Map<?, ?> getHot_route() {
                return hot_route;
            }

            public void setHot_route(Map<?, ?> hot_route) {
                this.hot_route = hot_route;
            }

            public List<AnchorData> getAnchors_list() {
                return anchors_list;
            }

            public void setAnchors_list(List<AnchorData> anchors_list) {
                this.anchors_list = anchors_list;
            }

            public String getBorder_image_url() {
                return border_image_url;
            }

            public void setBorder_image_url(String border_image_url) {
                this.border_image_url = border_image_url;
            }

            public CourseInfo getCourse_info() {
                return course_info;
            }

            public void setCourse_info(CourseInfo course_info) {
                this.course_info = course_info;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public GroupInfo getGroup_info() {
                return group_info;
            }

            public void setGroup_info(GroupInfo group_info) {
                this.group_info = group_info;
            }

            public String getH5_url() {
                return h5_url;
            }

            public void setH5_url(String h5_url) {
                this.h5_url = h5_url;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * image_height, image_url and image_width have no setters, as the getters here show.
             */
            public int getImage_height() {
                return image_height;
            }

            public String getImage_url() {
                return image_url;
            }

            public int getImage_width() {
                return image_width;
            }

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public int getIs_fine() {
                return is_fine;
            }

            public void setIs_fine(int is_fine) {
                this.is_fine = is_fine;
            }

            /**
             * Returns the Location or null.
             */
            public Location getLocation() {
                return location;
            }

            public void setLocation(Location location) {
                this.location = location;
            }

            /**
             * camelCase accessor for the photo_data field.
             */
            public List<PhotoData> getPhotoData() {
                return photo_data;
            }

            public void setPhotoData(List<PhotoData> photo_data) {
                this.photo_data = photo_data;
            }

            public List<PhotosBean> getPhotos() {
                return photos;
            }

            public void setPhotos(List<PhotosBean> photos) {
                this.photos = photos;
            }

            public int getPic_height() {
                return pic_height;
            }

            public void setPic_height(int pic_height) {
                this.pic_height = pic_height;
            }

            public int getPic_width() {
                return pic_width;
            }

            public void setPic_width(int pic_width) {
                this.pic_width = pic_width;
            }

            public String getRoute_desc() {
                return route_desc;
            }

            public void setRoute_desc(String route_desc) {
                this.route_desc = route_desc;
            }

            public List<TopicBannerDataBean> getSub_banner_data() {
                return sub_banner_data;
            }

            public void setSub_banner_data(List<TopicBannerDataBean> sub_banner_data) {
                this.sub_banner_data = sub_banner_data;
            }

            public List<PoetryData> getTemplate_data() {
                return template_data;
            }

            public void setTemplate_data(List<PoetryData> template_data) {
                this.template_data = template_data;
            }

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }

            /**
             * Setter for topic_route, whose getter sits near the top of this class.
             */
            public void setTopic_route(Map<?, ?> topic_route) {
                this.topic_route = topic_route;
            }

            public List<TravelData> getTravel_data() {
                return travel_data;
            }

            public void setTravel_data(List<TravelData> travel_data) {
                this.travel_data = travel_data;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getView_count() {
                return view_count;
            }

            public void setView_count(int view_count) {
                this.view_count = view_count;
            }

            @Override
            public String toString() {
                // Concatenates the fields and nested objects into one long string, so logging a
                // target also logs every nested list. play_check is wrapped in quotes, so a null
                // prints as play_check='null'. Elements without overrides, such as BannerDataBean
                // and PhotosBean, appear in Object's default form.
                return "TargetBean{" +
                        "banner_data=" + banner_data +
                        ", topic_banner_data=" + topic_banner_data +
                        ", sub_banner_data=" + sub_banner_data +
                        ", school_data=" + school_data +
                        ", groups=" + groups +
                        ", template_data=" + template_data +
                        ", anchors_list=" + anchors_list +
                        ", travel_data=" + travel_data +
                        ", photo_data=" + photo_data +
                        ", topic_data=" + topic_data +
                        ", group_info=" + group_info +
                        ", comment_route=" + comment_route +
                        ", content='" + content + '\'' +
                        ", icon='" + icon + '\'' +
                        ", id=" + id +
                        ", is_fine=" + is_fine +
                        ", pic_height=" + pic_height +
                        ", pic_width=" + pic_width +
                        ", route=" + route +
                        ", title='" + title + '\'' +
                        ", topic='" + topic + '\'' +
                        ", topic_route=" + topic_route +
                        ", url='" + url + '\'' +
                        ", user=" + user +
                        ", view_count=" + view_count +
                        ", photos=" + photos +
                        ", location=" + location +
                        ", location_route=" + location_route +
                        ", comments_count=" + comments_count +
                        ", cover_play=" + cover_play +
                        ", digested=" + digested +
                        ", duration=" + duration +
                        ", expired=" + expired +
                        ", hls=" + hls +
                        ", hot_url='" + hot_url + '\'' +
                        ", iqiyi_cdn=" + iqiyi_cdn +
                        ", logo_etag='" + logo_etag + '\'' +
                        ", logo_path='" + logo_path + '\'' +
                        ", logo_url='" + logo_url + '\'' +
                        ", mobile_auto_play=" + mobile_auto_play +
                        ", mp4_etag='" + mp4_etag + '\'' +
                        ", mp4_height=" + mp4_height +
                        ", mp4_path='" + mp4_path + '\'' +
                        ", mp4_url='" + mp4_url + '\'' +
                        ", play_check='" + play_check + '\'' +
                        ", mp4_width=" + mp4_width +
                        ", mute=" + mute +
                        ", name='" + name + '\'' +
                        ", old_page=" + old_page +
                        ", play_count=" + play_count +
                        ", published=" + published +
                        ", race='" + race + '\'' +
                        ", renderer=" + renderer +
                        ", share_count=" + share_count +
                        ", shared=" + shared +
                        ", video_censor=" + video_censor +
                        ", video_route=" + video_route +
                        ", wifi_auto_play=" + wifi_auto_play +
                        ", dm_trace_id='" + dm_trace_id + '\'' +
                        ", dm_scene_id='" + dm_scene_id + '\'' +
                        ", dm_item_id='" + dm_item_id + '\'' +
                        ", flag_id=" + flag_id +
                        ", trace_info='" + trace_info + '\'' +
                        ", place='" + place + '\'' +
                        ", page=" + page +
                        ", enterRanking=" + enterRanking +
                        ", hot_route=" + hot_route +
                        ", template_info=" + template_info +
                        ", right_route=" + right_route +
                        ", right_title='" + right_title + '\'' +
                        ", desc='" + desc + '\'' +
                        ", h5_url='" + h5_url + '\'' +
                        ", img_url='" + img_url + '\'' +
                        ", route_desc='" + route_desc + '\'' +
                        ", resource_data=" + resource_data +
                        ", course_info=" + course_info +
                        '}';
            }
        }

    }

}
